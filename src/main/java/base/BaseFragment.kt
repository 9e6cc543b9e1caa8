package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

// A Fragment inflating layoutId that hands its view to onViewReady once the view exists.
abstract class BaseFragment(layoutId: Int) : Fragment(layoutId) {
  abstract fun onViewReady(view: View)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    onViewReady(view)
  }
}
