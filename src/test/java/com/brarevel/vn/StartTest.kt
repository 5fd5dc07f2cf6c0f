/*
 * Starts MainActivity through the Compose rule as a real launch would on Robolectric. It checks
 * that every home-screen label exists, then captures the root as a bitmap and writes it as a PNG.
 * Native graphics mode is set so the capture holds real rendered pixels.
 */
package com.brarevel.vn

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brarevel.vn.ui.T
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as Android would, on Robolectric, and saves what it shows to target/screens/home.png. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h800dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsTheHomeScreen() {
        for (text in listOf("Solitaire", "3 in 1", T.klondike, T.spider, T.freecell, T.daily, T.stats, T.settings, T.help))
            compose.onNodeWithText(text).assertExists()
        // The path is relative to the working directory, and mkdirs creates target/screens if
        // missing.
        val png = File("target/screens/home.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect. use closes the file stream even
        // if compress throws.
        png.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
