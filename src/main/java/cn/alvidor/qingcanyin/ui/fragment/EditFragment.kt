/*
 * Screen for editing one short text value. newInstance stores a title, the current value and a
 * callback. init fills the views and wires the back, complete and background-touch handlers.
 * onButtonClick passes the edited text to the callback only when it is non-empty and differs from
 * the old value.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.text.InputFilter
import android.view.MotionEvent
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.alvidor.qingcanyin.R
import cn.alvidor.qingcanyin.utils.ConstUtils
import cn.alvidor.qingcanyin.xyToast
import com.blankj.utilcode.util.KeyboardUtils

class EditFragment : BaseFragment() {
  /**
   * Set only through newInstance; a fragment recreated by the system gets none of these and
   * closes itself.
   */
  private lateinit var title: String
  private lateinit var oldStr: String
  /**
   * Receives the new text and is called only from onButtonClick.
   */
  private lateinit var execute: (String) -> Unit


  companion object {

    fun newInstance(title: String, oldStr: String, execute: (String) -> Unit): EditFragment {
      val fragment = EditFragment()
      fragment.title = title
      fragment.oldStr = oldStr
      fragment.execute = execute
      return fragment;
    }
  }

  override fun layoutId(): Int {
    return R.layout.fragment_edit
  }

  override fun init() {
    // All three fields are set together in newInstance, so an unset execute means title and oldStr
    // are unset too, and reading them would throw.
    if (!::execute.isInitialized) {
      fragmentManager?.popBackStack()
      return
    }
    requireView().findViewById<TextView>(R.id.tv_title).text = title
    requireView().findViewById<EditText>(R.id.et_content).setText(oldStr)
    requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        //关闭软键盘
        KeyboardUtils.hideSoftInput(v)
        // Leaves the screen the same way as the system back key.
        activity!!.onBackPressed()
      }

    })
    // The fragment itself is the listener, so it must be a View.OnClickListener.
    requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
    //输入框的长度
    requireView().findViewById<EditText>(R.id.et_content).filters = arrayOf(ConstUtils.noEmojiFilters[0], InputFilter.LengthFilter(50))
    (requireView().findViewById(R.id.ll_edit) as LinearLayout).setOnTouchListener(object: View.OnTouchListener{
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        KeyboardUtils.hideSoftInput(v)
        // Returning true consumes the touch, so tapping empty space only hides the keyboard.
        return true
      }

    })
  }

  override fun onButtonClick(view: View) {
    if (view == requireView().findViewById<TextView>(R.id.tv_complete)) {
      val content = requireView().findViewById<EditText>(R.id.et_content).text.toString()
      if (content.isEmpty()) {
        xyToast("修改内容不能为空")
      } else {
        // Submitting unchanged text, for example old "abc" and new "abc", only shows a toast and
        // does not call execute.
        if (content == oldStr) {
          xyToast("内容相同，不用修改")
        } else {
          //关闭软键盘
          KeyboardUtils.hideSoftInput(activity)
          // This method does not pop the fragment, so closing it after saving is left to the
          // callback.
          execute(content)
        }
      }
    }
  }
}

/** The fragment's view; support fragments of this version lack requireView(). */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
