/*
 * Switches the old password field between shown and masked on each click of its right icon,
 * keeping that state in ModifyPwdFragment.oldPwdVisible and swapping the icon between the
 * fragment's hide and show images.
 */
package cn.evmevex.eyuangame.core.impl.center.member

import android.text.InputType
import android.view.View
import cn.evmevex.eyuangame.core.ui.EventEditText

internal class OldPwdToggleListener(private val text: EventEditText, private val fragment: ModifyPwdFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        if (!fragment.oldPwdVisible) {
            fragment.oldPwdVisible = true
            text.rightImageView.setBackgroundResource(fragment.hideImgRes)
            text.editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            fragment.oldPwdVisible = false
            text.rightImageView.setBackgroundResource(fragment.showImgRes)
            text.editText.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        text.editText.setSelection(text.editText.length())
    }
}
