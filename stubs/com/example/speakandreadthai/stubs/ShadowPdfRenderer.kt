// Stand-in (not the app's code): Robolectric has no peer for Android's PdfRenderer (the device's
// PDF renderer). It opens the PDFs ShadowPdfDocument writes and renders their page images.
package com.example.speakandreadthai.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    var pages: List<PageImage> = emptyList()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val bytes = FileInputStream(input.fileDescriptor).readBytes()
        pages = ImagePdf.read(bytes)
        require(pages.isNotEmpty()) { "not a PDF this renderer can read" }
    }

    @Implementation
    protected fun getPageCount(): Int = pages.size

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in pages.indices) { "Invalid page index" }
        val page = PdfRenderer.Page::class.java
            .getDeclaredConstructor(PdfRenderer::class.java, Int::class.javaPrimitiveType)
        page.isAccessible = true
        return page.newInstance(realRenderer, index)
    }

    /**
     * This does nothing, whereas Android throws here if a page is still open or the renderer is
     * already closed.
     */
    @Implementation
    protected fun close() {
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var image: PageImage

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        image = Shadow.extract<ShadowPdfRenderer>(renderer).pages[index]
    }

    @Implementation
    protected fun getWidth(): Int = image.width

    @Implementation
    protected fun getHeight(): Int = image.height

    // Scales the page image over the whole bitmap (nearest pixel).
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // This stub ignores destClip, transform and renderMode and replaces every pixel, where
        // Android clips, transforms and validates the render mode.
        val width = destination.width
        val height = destination.height
        val pixels = IntArray(width * height) { i ->
            image.pixels[(i / width) * image.height / height * image.width + (i % width) * image.width / width]
        }
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    protected fun close() {
    }
}
