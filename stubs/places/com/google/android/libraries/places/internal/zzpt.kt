/*
 * Stand-in for the Places SDK's image loader (internal.zzpt). zze() gives the loader; its zza reads
 * an image Uri (http and https over the network, content, file and android.resource through the
 * ContentResolver), decodes it off the main thread and sets it on the target's ImageView, or hands
 * the view to the target's failure callback.
 */
package com.google.android.libraries.places.internal

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

class zzpt(context: Context) {
  private val loader = Loader(context.applicationContext)

  fun zze(): Loader = loader

  class Loader(private val context: Context) {
    suspend fun zza(uri: Uri, target: zzpo) {
      val bitmap = withContext(Dispatchers.IO) {
        runCatching {
          val input =
            if (uri.scheme == "http" || uri.scheme == "https") URL(uri.toString()).openStream()
            else context.contentResolver.openInputStream(uri)
          input.use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
      }
      if (bitmap != null) target.imageView.setImageBitmap(bitmap) else target.onFailure(target.imageView)
    }
  }
}
