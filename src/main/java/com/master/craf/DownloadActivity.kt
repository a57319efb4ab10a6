/*
 * Shows the file attachments of one Mod taken from the launching intent and downloads a tapped
 * attachment into the app's internal files directory. It then copies the file into the public
 * Downloads area and opens FinishActivity once every attachment is marked downloaded. A tap passes
 * through ApplicationApp.showInter to startDownload, whose Retrofit callback writes the body with
 * writeResponseBodyToDisk. From Android Q the callback inserts into MediaStore Downloads; on older
 * versions it goes through checkPermission and saveLocal. fileSelect carries the written file from
 * the callback to saveLocal, so it must be set before saveLocal runs.
 */
package com.master.craf

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.ActivityDownloadBinding
import com.master.craf.rest.Attach
import com.master.craf.rest.Mod
import com.master.craf.rest.RestApi
import com.yandex.metrica.YandexMetrica
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadActivity : AppCompatActivity() {

    lateinit var binding: ActivityDownloadBinding
    /**
     * Cancelled in onDestroy and on a failed download; the null-safe calls make both a no-op while
     * no timer is set.
     */
    var timer: CountDownTimer? = null
    /**
     * Set once in onCreate from the "item" extra and passed unchanged to FinishActivity when every
     * attachment is done.
     */
    lateinit var item: Mod
    /**
     * Last file written under filesDir, set on the main thread after a successful write; saveLocal
     * copies nothing while it is null.
     */
    var fileSelect: File? = null

    /**
     * Registered as a property initializer so registration happens before the activity starts,
     * which the Activity Result API requires. saveLocal runs only when every requested permission
     * came back granted. Because entries.all returns true for an empty map, an empty result also
     * counts as granted.
     */
    private val activityResult: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions->
            val granted = permissions.entries.all {
                it.value == true
            }
            if (granted) {
                saveLocal(this)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The launching intent must carry a serializable Mod under "item"; otherwise this cast
        // throws and onCreate fails.
        item = intent.getSerializableExtra("item") as Mod
        YandexMetrica.reportEvent("download")
        binding.itemTitle.text = item.name
        binding.recyclerViewDownload.layoutManager = LinearLayoutManager(this)
        // Each row tap goes through the interstitial first, and the attachment's own name becomes
        // the file name under filesDir.
        binding.recyclerViewDownload.adapter = DownloadAdapter(item.files){
            ApplicationApp.showInter(this){
                startDownload(context = this, attach = it , name = it.name)
            }
        }

        if (ApplicationApp.add){
            binding.itemBanner.visibility = View.VISIBLE
            binding.template.visibility = View.VISIBLE

            binding.itemBanner.apply {
                // Posting defers the work until the container has been laid out, so width holds
                // its measured size when the adaptive banner size is computed.
                post {
                    val adView = AdView(this@DownloadActivity)
                    addView(adView)
                    adView.adUnitId = ApplicationApp.banner
                    adView.setAdSize(ApplicationApp.getAdSize(this@DownloadActivity, width, windowManager))
                    adView.loadAd(AdRequest.Builder().build())
                }
            }
            val adLoader: AdLoader = AdLoader.Builder(this@DownloadActivity, ApplicationApp.nativ_Download)
                .forNativeAd { nativeAd ->
                    if (isDestroyed) {
                        return@forNativeAd
                    }
                    binding.template.setNativeAd(nativeAd)
                    YandexMetrica.reportEvent("nat_download")
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // With listApp empty the slot stays blank.
                        binding.template.setPerelivAd(ApplicationApp.listApp.randomOrNull())
                        YandexMetrica.reportEvent("pereliv_download")
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }else{
            binding.itemBanner.visibility = View.GONE
            binding.template.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }


    /**
     * Canonicalizing both paths resolves ".." segments and symlinks, so only names that land
     * strictly inside filesDir are returned. For example, "a.zip" becomes filesDir/a.zip, while
     * "../x" resolves outside it and yields null. The separator suffix also rejects the directory
     * itself and siblings such as "files2".
     */
    private fun resolveInFilesDir(name: String): File? {
        val base = filesDir.canonicalFile
        val file = File(base, name).canonicalFile
        return if (file.path.startsWith(base.path + File.separator)) file else null
    }

    /**
     * Streams the body in 4096-byte chunks into the resolved file, replacing any earlier content.
     * Returns false when the name escapes filesDir or any IOException occurs; otherwise returns
     * true after flushing.
     */
    fun writeResponseBodyToDisk(body: ResponseBody, name: String): Boolean {
        val attachFile = resolveInFilesDir(name) ?: return false
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            try {
                val fileReader = ByteArray(4096)
                body.contentLength()
                inputStream = body.byteStream()
                outputStream = FileOutputStream(attachFile)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                return true
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Shows the progress overlay with the animated loader, then enqueues the request. Because
     * enqueue is asynchronous, the IO coroutine only issues the call, and the callback below does
     * the rest.
     */
    fun startDownload(context: Context, attach: Attach, name: String) {
        binding.progress.visibility = View.VISIBLE
        Glide.with(this@DownloadActivity)
            .asGif()
            .load(R.raw.loader)
            .into(binding.loader)
        CoroutineScope(Dispatchers.IO).launch {
            RestApi.create().downloadFile(attach.file).enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // An error status, a name that escapes filesDir or a failed write ends as a
                    // failed request, and the attach is not marked as downloaded.
                    val body: ResponseBody = response.body() ?: return onFailure(call, IOException("HTTP ${response.code()}"))
                    // The name is resolved here as well so the main-thread block has the File.
                    // writeResponseBodyToDisk resolves the same name on its own.
                    val target = resolveInFilesDir(name) ?: return onFailure(call, IOException(name))
                    if (!writeResponseBodyToDisk(body, name)) return onFailure(call, IOException(name))
                    // fileSelect, the attachment flag and the views are changed on the Main
                    // dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        fileSelect = target // файл, скачанный во внутреннюю папку приложения
                        // The completion count below counts the download flags set here.
                        attach.download = true
                        // From Q on, the file goes through a MediaStore Downloads insert. Older
                        // versions take the storage permission path through checkPermission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val contentValues = ContentValues().apply {
                                put(MediaStore.MediaColumns.DISPLAY_NAME, fileSelect?.name)
                            }
                            // insert may return null; then nothing is copied, but progress is
                            // still hidden and completion is still checked.
                            val uri = context.contentResolver.insert(
                                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                contentValues
                            )
                            uri?.let {
                                val inputStream = FileInputStream(
                                    context
                                        .getDatabasePath(fileSelect?.absolutePath)
                                )
                                val outputStream = context.contentResolver.openOutputStream(it)

                                inputStream.copyTo(outputStream!!)
                                inputStream.close()
                                outputStream.close()
                            }
                            binding.progress.visibility = View.GONE
                            val adapter = binding.recyclerViewDownload.adapter as DownloadAdapter
                            adapter.notifyDataSetChanged()

                            // Example: with three attachments of which two are flagged, count 2
                            // does not equal 3, so the screen stays. After the third download, 3
                            // equals 3, so FinishActivity opens with the same item and this
                            // activity finishes.
                            var count = 0
                            adapter.list.forEach {
                                if (it.download) count++
                            }
                            if (count == adapter.list.size) {
                                startActivity(Intent(this@DownloadActivity, FinishActivity::class.java).apply {
                                    putExtra("item", this@DownloadActivity.item)
                                })
                                finish()
                            }
                        }else{
                            // On this path the progress overlay stays visible until saveLocal
                            // hides it.
                            this@DownloadActivity.checkPermission()
                        }
                    }
                }

                // Reached both for transport errors and from the checks in onResponse.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    timer?.cancel()
                    // The row stays, so the user can tap it again.
                    binding.progress.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Saves at once only when both read and write storage are already granted; otherwise asks for
     * both, and the activityResult callback continues.
     */
    fun checkPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            && (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            saveLocal(this)
        } else {
            activityResult.launch(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    /**
     * Copies fileSelect into the public Downloads directory under the same name, overwriting any
     * existing file. It then asks the media scanner to index the copy, refreshes the list on the
     * main thread, and runs the same all-downloaded check as the Q path.
     */
    private fun saveLocal(context: Context){
        CoroutineScope(Dispatchers.IO).launch {
            val cacheDir = File(filesDir, "result")
            var externalDir = Environment
                .getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                )
            externalDir.mkdirs()
            // Without a written file the coroutine ends here, before any copy or UI update.
            val selected = fileSelect ?: return@launch
            val exdir = File(externalDir, selected.name)
            // copy the downloaded file into the public Downloads folder
            runCatching { selected.copyTo(exdir, overwrite = true) }
            // The scan request is made even when the copy failed, because runCatching swallows the
            // copy's exception; the completion callback ignores its result.
            MediaScannerConnection.scanFile(
                context,
                Array(1) { exdir.absolutePath }, arrayOf("*/*")
            ) { _, _ -> }
            withContext(Dispatchers.Main){
                // The safe cast means that when no DownloadAdapter is set, only the progress view
                // is updated.
                val adapter = binding.recyclerViewDownload.adapter as? DownloadAdapter
                binding.progress.visibility = View.GONE
                adapter?.apply {
                    this.notifyDataSetChanged()
                    var count = 0
                    adapter.list.forEach {
                        if (it.download) count++
                    }
                    if (count == list.size) {
                        this@DownloadActivity.apply {
                            startActivity(Intent(this@DownloadActivity, FinishActivity::class.java).apply {
                                putExtra("item", this@DownloadActivity.item)
                            })
                            finish()
                        }
                    }
                }
            }
        }
    }
}
