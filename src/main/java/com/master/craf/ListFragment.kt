/*
 * Fetches the mod list for this app's package name and shows it in a RecyclerView through
 * ModAdapter. When the response reports success, the mods are copied into a new list, and when
 * ApplicationApp.add is true, ad placeholders are inserted into it. A tap on a mod opens
 * OpenActivity if ApplicationApp.add is true, otherwise DetailActivity, passing the Mod under
 * "item". The "update" extra from the host activity's intent is passed to the adapter unchanged.
 */
package com.master.craf

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.master.craf.databinding.FragmentListBinding
import com.master.craf.rest.Banner
import com.master.craf.rest.BaseModel
import com.master.craf.rest.GetMods
import com.master.craf.rest.NativeBanner
import com.master.craf.rest.RestApi
import com.yandex.metrica.YandexMetrica
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ListFragment : Fragment(R.layout.fragment_list) {

    lateinit var binding: FragmentListBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is assigned before the request starts because the response callback reads
        // it.
        binding = FragmentListBinding.bind(view)
        YandexMetrica.reportEvent("list")
        // If the extra is missing this is false, so the adapter hides every update badge.
        val update = requireActivity().intent.getBooleanExtra("update", false)
        // The coroutine only builds and enqueues the call, and enqueue runs the request
        // asynchronously. On Android, Retrofit delivers the callbacks on the main thread, which is
        // why the views can be set inside them.
        CoroutineScope(Dispatchers.IO).launch {
            val restApi = RestApi.create()
            restApi.getMods(requireActivity().packageName).enqueue(object : Callback<GetMods?> {

                override fun onResponse(call: Call<GetMods?>, response: Response<GetMods?>) {
                    // The reply can arrive after the fragment is detached, when requireContext and
                    // requireActivity would throw, so it stops here.
                    if (!isAdded) return
                    response.body()?.let {
                        if (it.info.status) {
                            // The mods are copied into a mutable list so that placeholders can be
                            // inserted without changing it.data.
                            val listMod = ArrayList<BaseModel>()
                            listMod.addAll(it.data)
                            if (ApplicationApp.add) {
                                // Each check sees the size already grown by earlier inserts. With
                                // 10 mods, the native slot goes to 1 (size 11), then banners go to
                                // 4, 8 and 12, for 14 rows. With 3 mods, only the native slot
                                // fits.
                                if (listMod.size > 1) {
                                    listMod.add(1, NativeBanner())
                                }
                                if (listMod.size > 4) {
                                    listMod.add(4, Banner())
                                }
                                if (listMod.size > 8) {
                                    listMod.add(8, Banner())
                                }
                                if (listMod.size > 12) {
                                    listMod.add(12, Banner())
                                }
                            }
                            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                            // The window manager is passed through for sizing the banners.
                            binding.recyclerView.adapter = ModAdapter(update, requireActivity().windowManager, listMod) { mod ->
                                YandexMetrica.reportEvent("open_mod")
                                if (ApplicationApp.add) {
                                    val intent = Intent(requireContext(), OpenActivity::class.java)
                                    // OpenActivity reads it back under the same "item" key.
                                    intent.putExtra("item", mod)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(requireContext(), DetailActivity::class.java)
                                    intent.putExtra("item", mod)
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<GetMods?>, t: Throwable) {

                }
            })
        }
    }

}
