// Stand-in for the unserved com.azoft.carousellayoutmanager library. The stand-in carousel moves
// a whole item at a time, so it always rests on a centred item and there is nothing to snap.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
}
