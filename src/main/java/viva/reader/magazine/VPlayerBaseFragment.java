/*
 * Base for pager pages so ZineAdapter can ask any of them for its load state.
 */
package viva.reader.magazine;

import android.support.v4.app.Fragment;

public abstract class VPlayerBaseFragment extends Fragment {
	public abstract int getContentState();
}
