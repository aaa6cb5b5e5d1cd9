/*
 * Displays a finished certificate. The activity reads the PDF path and the student's first and
 * last names from its intent, joins the names with a space and passes them to CertificateScreen.
 * The screen uses renderCertificate to turn the PDF's first page into a bitmap, once per path. It
 * shows that image above the name, or an error message when rendering returned null.
 */
package com.example.speakandreadthai

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.example.speakandreadthai.ui.theme.AppTheme
import java.io.File

class CertificateViewActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // With no path extra this is empty. Opening it then fails inside renderCertificate, and
        // the screen shows the error text instead of crashing.
        val certificatePath = intent.getStringExtra("CERTIFICATE_PATH") ?: ""
        val studentName = intent.getStringExtra("STUDENT_NAME") ?: ""
        val lastName = intent.getStringExtra("LAST_NAME") ?: ""
        
        setContent {
            AppTheme {
                CertificateScreen(
                    imagePath = certificatePath,
                    studentName = "$studentName $lastName",
                    onBack = { finish() }
                )
            }
        }
    }
}

/**
 * Shows the certificate PDF at imagePath (its first page) and the student's full name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CertificateScreen(imagePath: String, studentName: String, onBack: () -> Unit) {
    // Rendering runs during composition on the main thread. Keying remember on imagePath repeats
    // it only when the path changes, not on every recomposition.
    val page = remember(imagePath) { renderCertificate(imagePath) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("เกียรติบัตร") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "กลับ")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (page != null) {
                Image(
                    bitmap = page.asImageBitmap(),
                    contentDescription = "เกียรติบัตร",
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                Text("ไม่สามารถเปิดเกียรติบัตรได้")
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = studentName, style = MaterialTheme.typography.headlineSmall)
        }
    }
}

// Renders the PDF's first page into a bitmap; null when the file is missing or unreadable.
private fun renderCertificate(path: String): Bitmap? = try {
    // The nested use blocks close the page, then the renderer, then the descriptor, even when
    // rendering throws. Only the bitmap outlives them.
    ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
        PdfRenderer(descriptor).use { renderer ->
            renderer.openPage(0).use { pdfPage ->
                Bitmap.createBitmap(pdfPage.width, pdfPage.height, Bitmap.Config.ARGB_8888).also { bitmap ->
                    bitmap.eraseColor(Color.WHITE)
                    pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }
        }
    }
} catch (e: Exception) {
    // Any failure, whether a missing file, a bad PDF or a page error, is logged with the path and
    // turned into null, which the screen shows as the error text.
    Log.e("CertificateScreen", "เปิดเกียรติบัตรไม่ได้: $path", e)
    null
}
