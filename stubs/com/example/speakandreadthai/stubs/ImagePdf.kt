// Stand-in (not the app's code): the page format shared by the PdfDocument and PdfRenderer shadows.
// A page is kept as a picture: a one-page-per-image PDF with each page's pixels as a Flate-compressed
// RGB image that fills the page.
package com.example.speakandreadthai.stubs

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream
import java.util.zip.InflaterInputStream

class PageImage(val width: Int, val height: Int, val pixels: IntArray)

object ImagePdf {
    fun write(pages: List<PageImage>, out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: ByteArray) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n".toByteArray())
            pdf.write(body)
            pdf.write("\nendobj\n".toByteArray())
        }
        fun stream(dictionary: String, data: ByteArray) =
            "<< $dictionary /Length ${data.size} >>\nstream\n".toByteArray() + data + "\nendstream".toByteArray()

        pdf.write("%PDF-1.4\n".toByteArray())
        val kids = pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>".toByteArray())
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>".toByteArray())
        pages.forEachIndexed { index, page ->
            val image = 4 + index * 3
            obj(("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.width} ${page.height}] " +
                "/Resources << /XObject << /Im0 $image 0 R >> >> /Contents ${image + 1} 0 R >>").toByteArray())
            // Each page is kept only as a grid of RGB pixels, so drawn text and shapes end up as
            // one image, unlike Android's PdfDocument, which records drawing into the page.
            val rgb = ByteArrayOutputStream()
            DeflaterOutputStream(rgb).use { deflater ->
                for (pixel in page.pixels) {
                    deflater.write(pixel shr 16 and 0xff)
                    deflater.write(pixel shr 8 and 0xff)
                    deflater.write(pixel and 0xff)
                }
            }
            obj(stream("/Type /XObject /Subtype /Image /Width ${page.width} /Height ${page.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb.toByteArray()))
            obj(stream("", "q ${page.width} 0 0 ${page.height} 0 0 cm /Im0 Do Q".toByteArray()))
        }
        val xref = pdf.size()
        pdf.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { pdf.write("%010d 00000 n \n".format(it).toByteArray()) }
        pdf.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        out.write(pdf.toByteArray())
    }

    /** Reads back the page images of a PDF written by [write]. */
    fun read(bytes: ByteArray): List<PageImage> {
        val text = String(bytes, Charsets.ISO_8859_1)
        // Only image objects written in exactly this form are found, so a PDF from any other
        // writer reads as no pages, unlike Android's PdfRenderer, which opens general PDFs.
        val image = Regex("/Subtype /Image /Width (\\d+) /Height (\\d+)[^>]*/Length (\\d+) >>\nstream\n")
        return image.findAll(text).map { match ->
            val (width, height, length) = match.destructured
            val start = match.range.last + 1
            val rgb = InflaterInputStream(bytes.inputStream(start, length.toInt())).readBytes()
            val pixels = IntArray(width.toInt() * height.toInt()) { i ->
                val r = rgb[i * 3].toInt() and 0xff
                val g = rgb[i * 3 + 1].toInt() and 0xff
                val b = rgb[i * 3 + 2].toInt() and 0xff
                (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
            PageImage(width.toInt(), height.toInt(), pixels)
        }.toList()
    }
}
