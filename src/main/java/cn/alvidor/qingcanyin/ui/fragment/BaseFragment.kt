/*
 * Base for fragments whose subclasses supply layoutId() and init(). The layout is inflated first.
 * Once the host activity exists, it is stored as BaseActivity, init() runs, and any view with id
 * appbar gets the title background.
 */
package cn.alvidor.qingcanyin.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.alvidor.qingcanyin.release.R
import cn.alvidor.qingcanyin.ui.IUI
import cn.alvidor.qingcanyin.ui.activity.BaseActivity
import com.trello.rxlifecycle2.components.support.RxFragment

abstract class BaseFragment : RxFragment(), IUI {

  override lateinit var thisActivity: BaseActivity;


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Passing false stops the inflater from adding the view to container, because the fragment
    // manager attaches it itself.
    return inflater.inflate(layoutId(), container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    if (activity != null) {
      thisActivity = activity as BaseActivity
    }
    // This runs after thisActivity is set and the view exists, so subclasses can use both.
    init()
    if(view!=null){
      val appbar = view!!.findViewById<View>(R.id.appbar)
      appbar?.setBackgroundResource(cn.alvidor.qingcanyin.R.drawable.bg_title)
    }
  }

}
