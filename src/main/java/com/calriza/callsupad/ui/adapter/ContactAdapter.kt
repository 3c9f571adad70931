/*
 * Binds contact rows with a header above each group, a favorite toggle, a call button and a
 * message button. convert treats favorites as one group headed only at position 0, and it compares
 * every other row's first letter with the previous row through getLettersCharAt.
 * getPositionForSection finds the first row for a letter, for jumping to a section.
 * updateItemChange refreshes one row in place. Favorite and avatar taps flip isFavorite and
 * persist it through ContactManager without redrawing the row here.
 */
package com.calriza.callsupad.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calriza.callsupad.R
import com.calriza.callsupad.db.DBContactBean
import com.calriza.callsupad.domain.chat.ui.ChatActivity
import com.calriza.callsupad.manager.AlternateNumberManager
import com.calriza.callsupad.manager.ContactManager
import com.calriza.callsupad.ui.activity.MainActivity
import com.calriza.callsupad.utils.xDebug

class ContactAdapter(layoutResId: Int)
    : BaseQuickAdapter<DBContactBean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: DBContactBean) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_number).text = item.displayNumber
            findViewById<TextView>(R.id.tv_initials).apply {
                text = item.letters
                // A favorite row shows the favorite header only at position 0, so favorites get a
                // single header only when they form the top block.
                if (item.isFavorite) {
                    text = mContext.getText(R.string.str_favorite)
                    val lastFavoritePosition = 0
                    visibility = if (helper.layoutPosition == lastFavoritePosition) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    visibility = if (helper.layoutPosition == 0) {
                        View.VISIBLE
                    } else {
                        // A header appears when the first character differs from the previous
                        // row's, or when the previous row is a favorite, so the first non-favorite
                        // row opens a new group. For example, letters A, A, B give headers at rows
                        // 0 and 2.
                        val currentLetter = getLettersCharAt(helper.layoutPosition)
                        val lastLetter = getLettersCharAt(helper.layoutPosition - 1)
                        val lastContact = data[helper.layoutPosition - 1]
                        if (currentLetter != lastLetter || lastContact.isFavorite)
                            View.VISIBLE
                        else
                            View.GONE
                    }
                }
            }
            findViewById<View>(R.id.v_favorite).apply {
                isSelected = item.isFavorite
                setOnClickListener { onFavoriteClick(helper.layoutPosition, item) }
            }
            findViewById<ImageView>(R.id.iv_avatar).apply {
                item.avatar.xDebug
                if (item.avatar != null &&
                        item.avatar.matches(Regex("[a-zA-Z0-9]+://[^\\s]*")))
                    Coil.imageLoader(context).enqueue(ImageRequest.Builder(context)
                            .data(item.avatar)
                            .target(this)
                            .apply {
                                transformations(RoundedCornersTransformation(10f))
                            }
                            .build())
                else
                    Coil.imageLoader(context).enqueue(ImageRequest.Builder(context)
                            .data(R.mipmap.ic_avatar_default)
                            .target(this)
                            .apply {
                                transformations(RoundedCornersTransformation(10f))
                            }
                            .build())
                // Tapping the avatar toggles favorite exactly like the favorite view.
                setOnClickListener { onFavoriteClick(helper.layoutPosition, item) }
            }
            findViewById<TextView>(R.id.v_call).setOnClickListener {
                MainActivity.callOut(item.displayNumber, mContext)
            }
            // Checked on every bind, so the message action's visibility follows whether any
            // alternate number exists at bind time.
            val hasAlternateNumber = AlternateNumberManager.findAll().isNotEmpty()
            findViewById<TextView>(R.id.v_message).apply {
                if (hasAlternateNumber) {
                    // A row bound before a number was bought had it hidden.
                    visibility = View.VISIBLE
                    setOnClickListener {
                        ChatActivity.startThisActivity(mContext, item)
                        Unit.xDebug
                    }
                } else if (!hasAlternateNumber) {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * 收藏按钮 与 头像 点击监听
     */
    private fun onFavoriteClick(index: Int, contact: DBContactBean) {
        // The flag is flipped on the list item itself and then passed to ContactManager; index is
        // not used.
        contact.isFavorite = !contact.isFavorite
        ContactManager.updateContactName(contact)
    }

    /**
     * @param position 联系人位置
     * @return 联系人首字母首字符 对应的 ASCii 位 ，不是返回 -1
     */
    private fun getLettersCharAt(position: Int): Int {
        // Covers the previous-row lookup for the first row. Empty letters also give -1.
        if (position < 0)
            return -1
        return if (!TextUtils.isEmpty(mData[position].letters)) {
            mData[position].letters[0].toInt()
        } else
            -1
    }

    // 首字母匹配，进行快速定位
    fun getPositionForSection(section: Int): Int {
        var currentLetter: Char
        (0 until itemCount).forEach {
            if (!TextUtils.isEmpty(mData[it].letters)) {
                // Letters are upper-cased before comparing, so section 65 ('A') matches a row
                // starting with 'a'. The first matching row wins, and -1 means no match.
                currentLetter = mData[it].letters.uppercase()[0]
                if (currentLetter.toInt() == section)
                    return it
            }
        }
        return -1
    }

    /**
     * 局部更新联系人数据
     */
    fun updateItemChange(contactBean: DBContactBean?) {
        // The lookup uses equality against the list, and null or absent contacts are ignored. The
        // found item takes the new data through replace, and only that row is rebound.
        if (contactBean == null || !data.contains(contactBean))
            return
        val position = data.indexOf(contactBean)
        data[position].replace(contactBean)
        notifyItemChanged(position)
    }


}
