/*
 * Builds a floating-ball menu that shows its items as a single horizontal row of icon-and-label
 * cells. The constructor inflates the layout, sizes the grid from the item count and fills it
 * through an adapter, all before it returns. Items and click handling both come from the
 * MenuDataSource, so getItems must already return the final list at construction. The caller shows
 * getContentView() and calls setAlignToEnd when the row should sit on the other side. A tapped
 * cell is passed back to onItemClick with its item and index.
 */
package cn.evmevex.eyuangame.core.ui.floatball

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.evmevex.eyuangame.core.entity.FloatFeature
import cn.evmevex.eyuangame.core.utils.BitmapLoader
import cn.evmevex.support.DensityUtils
import cn.evmevex.support.ResUtils
import cn.evmevex.support.encryption.Md5Utils

class BallMenu(private val context: Context, private val callback: MenuDataSource) {

    /**
     * These lateinit views are assigned in initMenuView, which init runs before anything else can
     * read them.
     */
    private lateinit var menuView: GridView
    private lateinit var containerLayout: LinearLayout

    private lateinit var contentView: View

    /**
     * populateMenu replaces this list with the source's list, and the adapter keeps that same
     * list.
     */
    private var items: MutableList<FloatItem> = mutableListOf()

    /**
     * initMenuView must run first, because populateMenu writes to the grid it finds.
     */
    init {
        initMenuView()
        populateMenu()
    }

    private fun initMenuView() {
        contentView = LayoutInflater.from(context).inflate(ResUtils.getResId(context, "yyxx_floating_ball_menu", "layout"), null)
        containerLayout = contentView.findViewById(ResUtils.getResId(context, "yyxx_ll_container", "id"))
        // RIGHT and CENTER_VERTICAL use separate flag bits, so adding them gives the same value as
        // OR-ing them. The row therefore starts on the right.
        containerLayout.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL

        menuView = contentView.findViewById(ResUtils.getResId(context, "yyxx_gv_menu", "id"))
        // Each item is given 45dp, so four items give a 180dp grid, converted to pixels. getItems
        // is called again in populateMenu, so both calls must return lists of the same size or the
        // width will not match the column count.
        val menuWidth = DensityUtils.dip2px(context, 45F * callback.getItems().size)
        val params = LinearLayout.LayoutParams(menuWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.marginEnd = DensityUtils.dip2px(context, 5F)
        menuView.layoutParams = params
    }

    private fun populateMenu() {
        items = callback.getItems()
        // One column per item keeps every cell in a single row inside the width set above.
        menuView.numColumns = items.size
        menuView.adapter = MenuAdapter(context, items)
    }

    fun getContentView(): View {
        return contentView
    }

    /**
     * Only the container's horizontal gravity changes; the vertical centring stays the same on
     * both sides.
     */
    fun setAlignToEnd(toEnd: Boolean) {
        menuView.bringToFront()
        if (toEnd) {
            containerLayout.gravity = Gravity.RIGHT + Gravity.CENTER_VERTICAL
        } else {
            containerLayout.gravity = Gravity.LEFT + Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Supplies the cells once, when the menu is built, and receives taps on them.
     */
    interface MenuDataSource {
        fun getItems(): MutableList<FloatItem>
        fun onItemClick(item: FloatItem, position: Int)
    }

    /**
     * An empty iconUrl selects the bundled drawable for its type. Otherwise the MD5 of iconUrl
     * names a cached bitmap file.
     */
    data class FloatItem(val type: FloatFeature, val iconUrl: String, val url: String)

    private inner class MenuAdapter(private val context: Context, private val items: MutableList<FloatItem>) :
        BaseAdapter() {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Each call inflates a new cell and ignores convertView, so nothing from one position
         * carries over to another.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]
            val view = View.inflate(context, ResUtils.getResId(context, "yyxx_floating_ball_item", "layout"), null)
            val icon = view.findViewById<ImageView>(ResUtils.getResId(context, "yyxx_iv_icon", "id"))
            val desc = view.findViewById<TextView>(ResUtils.getResId(context, "yyxx_tv_desc", "id"))
            // All branches follow one pattern: the bundled drawable is set as a background when
            // there is no URL; otherwise the cached bitmap is set as the image content. The label
            // comes from a string resource for the type. A type not listed here leaves the
            // inflated cell's default icon and text.
            when (item.type) {
                FloatFeature.FEATURE_MEMBER -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        icon.setBackgroundResource(ResUtils.getResId(context, "yyxx_float_member_img", "drawable"))
                    } else {
                        val fileName = Md5Utils.encodeByMD5(item.iconUrl)
                        icon.setImageBitmap(BitmapLoader.loadCachedBitmap(context, fileName))
                    }
                    desc.text = ResUtils.getResString(context, "yyxx_tv_float_member_desc")
                }

                FloatFeature.FEATURE_GIF -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        icon.setBackgroundResource(ResUtils.getResId(context, "yyxx_float_gif_img", "drawable"))
                    } else {
                        val fileName = Md5Utils.encodeByMD5(item.iconUrl)
                        icon.setImageBitmap(BitmapLoader.loadCachedBitmap(context, fileName))
                    }
                    desc.text = ResUtils.getResString(context, "yyxx_tv_float_gif_desc")
                }

                FloatFeature.FEATURE_GM -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        icon.setBackgroundResource(ResUtils.getResId(context, "yyxx_float_gm_img", "drawable"))
                    } else {
                        val fileName = Md5Utils.encodeByMD5(item.iconUrl)
                        icon.setImageBitmap(BitmapLoader.loadCachedBitmap(context, fileName))
                    }
                    desc.text = ResUtils.getResString(context, "yyxx_tv_float_gm_desc")
                }

                FloatFeature.FEATURE_CHARGE -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        icon.setBackgroundResource(ResUtils.getResId(context, "yyxx_float_charge_img", "drawable"))
                    } else {
                        val fileName = Md5Utils.encodeByMD5(item.iconUrl)
                        icon.setImageBitmap(BitmapLoader.loadCachedBitmap(context, fileName))
                    }
                    desc.text = ResUtils.getResString(context, "yyxx_tv_float_charge_desc")
                }

                FloatFeature.FEATURE_INVITE -> {
                    if (TextUtils.isEmpty(item.iconUrl)) {
                        icon.setBackgroundResource(ResUtils.getResId(context, "yyxx_float_invite_img", "drawable"))
                    } else {
                        val fileName = Md5Utils.encodeByMD5(item.iconUrl)
                        icon.setImageBitmap(BitmapLoader.loadCachedBitmap(context, fileName))
                    }
                    desc.text = ResUtils.getResString(context, "yyxx_tv_float_invite_desc")
                }
            }
            // The listener captures this cell's item and position, so the callback gets the index
            // within the source's list.
            view.setOnClickListener {
                callback.onItemClick(item, position)
            }
            return view
        }
    }
}
