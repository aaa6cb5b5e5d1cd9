#!/usr/bin/env python3
"""Android build step for the Maven build (phase initialize).

Maven puts no AAR on a class path and has no aapt: this script
- unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes for
  the AARs only the tests use;
- copies the AARs' res/ folders, rewriting what Debian's aapt (API 29 framework) cannot read;
- runs aapt over the app's res, manifest and assets plus those library resources, giving R.java
  and the resource APK that Robolectric loads;
- writes one R class for each library package, extending the app's R, so library code finds its ids;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.example.speakandreadthai"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN = os.path.join(TARGET, "generated-sources/r")
APK = os.path.join(TARGET, "resources.ap_")


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(TARGET, "aar", "jar.tmp")
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if not entry.startswith("META-INF/MANIFEST"):
                            j.extract(entry, dest)
                os.remove(jar)


def fix_values(text):
    macros = {"@macro/" + name: value
              for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text)}
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"></id>', r'<item type="id" name="\1"/>', text)
    fractions = re.findall(r'<dimen name="([^"]+)">[0-9.]+%</dimen>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="fraction" name="\1">\2</item>', text)
    for name in fractions:
        macros["@dimen/" + name] = "@fraction/" + name
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    for reference, value in macros.items():
        text = text.replace(reference, value)
    return text, macros


def copy_res(aar, dest):
    """Copies an AAR's res/ into dest, rewritten for aapt1; returns whether it held any."""
    found = False
    macros = {}
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if not name.startswith("res/") or name.endswith("/"):
                continue
            folder = name.split("/")[1]
            version = re.search(r"-v(\d+)$", folder)
            if version and int(version.group(1)) >= 30:
                continue
            data = z.read(name)
            if name.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text, found_macros = fix_values(text)
                    macros.update(found_macros)
                if folder.startswith("layout"):
                    text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
                data = text.encode("utf-8")
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
            found = True
    if macros:
        for path in glob.glob(os.path.join(dest, "res/**/*.xml"), recursive=True):
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if any(reference in text for reference in macros):
                for reference, value in macros.items():
                    text = text.replace(reference, value)
                with open(path, "w", encoding="utf-8") as f:
                    f.write(text)
    return found


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        r_txt = z.read("R.txt").decode("utf-8") if "R.txt" in z.namelist() else ""
    return re.search(r'package="([^"]+)"', manifest).group(1), bool(r_txt.strip())


def main():
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aar/main/*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(TARGET, "aar/all/*.aar")))
                 if os.path.basename(a) not in main_names]

    stamp = os.path.join(TARGET, "aar/unpacked.stamp")
    if not os.path.exists(stamp):
        for aar in main_aars:
            unpack_classes(aar, os.path.join(TARGET, "classes"))
        for aar in test_aars:
            unpack_classes(aar, os.path.join(TARGET, "test-classes"))
        open(stamp, "w").close()

    res_root = os.path.join(TARGET, "aar/res")
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs = []
    packages = set()
    for aar in main_aars + test_aars:
        package, has_r = aar_package(aar)
        if has_r and package != APP_PACKAGE:
            packages.add(package)
        if aar in main_aars:
            dest = os.path.join(res_root, os.path.basename(aar)[:-4])
            if copy_res(aar, dest):
                res_dirs.append(os.path.join(dest, "res"))

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN, "-F", APK,
               "-S", os.path.join(BASE, "src/main/res")]
    for res in res_dirs:
        command += ["-S", res]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        command += ["-A", assets]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)

    r_path = os.path.join(GEN, APP_PACKAGE.replace(".", "/"), "R.java")
    with open(r_path, encoding="utf-8") as f:
        r_java = f.read()
    r_java = r_java.replace("public static final class", "public static class")
    # core reads this index; android:lStar (API 31) is not in the API 29 framework aapt links against
    lstar = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\d+);", r_java)
    if lstar and "ColorStateListItem_android_lStar" not in r_java:
        r_java = r_java.replace(
            lstar.group(0),
            lstar.group(0) + "\n        public static final int ColorStateListItem_android_lStar = "
            + lstar.group(1) + ";")
    with open(r_path, "w", encoding="utf-8") as f:
        f.write(r_java)

    kinds = re.findall(r"public static class (\w+) \{", r_java)
    for package in sorted(packages):
        folder = os.path.join(GEN, package.replace(".", "/"))
        os.makedirs(folder, exist_ok=True)
        body = "".join(f"    public static class {kind} extends {APP_PACKAGE}.R.{kind} {{}}\n"
                       for kind in kinds)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n{body}}}\n")

    config_dir = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={APK}\n"
                f"android_merged_manifest={MANIFEST}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
