/*
 * Fragment that shows categories in a two-column grid. When its view is created, it installs a
 * grid layout manager and an empty adapter whose item width comes from the screen width. It then
 * asks the presenter to load categories. The presenter reports back through onGetListCategory,
 * showLoading and hideLoading. This setup runs only while there is no adapter or the adapter has
 * no items.
 */
package com.example.computer.starterandroid.module.category

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.example.computer.starterandroid.R
import com.example.computer.starterandroid.base.BaseFragment
import com.example.computer.starterandroid.model.Category
import com.example.computer.starterandroid.utils.DeviceUtils
import com.example.computer.starterandroid.utils.LogUtils

import java.util.ArrayList

class ListCategoryFragment : BaseFragment(), IListCategoryView {
    var adapter: ListCategoryAdapter? = null
    /**
     * The presenter is built with this fragment as its view, so its callbacks land here.
     */
    val listCategoryPresenter: ListCategoryPresenter = ListCategoryPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_category

    override fun createView(view: View) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (adapter == null || adapter!!.itemCount <= 0) {
            getView()!!.findViewById<RecyclerView>(R.id.rvCategory)?.layoutManager =
                    GridLayoutManager(mActivity, 2)
            // Two columns share the screen after three _5sdp gaps, using integer division. For
            // example, a 1080 px screen with a 15 px gap gives (1080 - 45) / 2 = 517.
            val itemWidth =
                (DeviceUtils.getScreenWidth(mActivity!!) - resources.getDimensionPixelSize(R.dimen._5sdp) * 3) / 2
            LogUtils.d("ListCategoryItemWidth = $itemWidth")
            adapter = ListCategoryAdapter(
                ArrayList(), itemWidth
            )
            getView()!!.findViewById<RecyclerView>(R.id.rvCategory)?.adapter = adapter
            listCategoryPresenter.getListCategory()
        }
    }

    /**
     * Builds a Category from a display name and a background resource id.
     */
    fun createCategory(name: String, res:Int): Category = Category().apply {
        bgRes = res
        this.name = name
    }

    override fun onGetListCategory(categories: List<Category>?) {

    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }
}
