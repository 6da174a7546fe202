package evbetra.app.speakerlouder90.adapters;

import android.view.View;

/**
 * Receives a tap on a list row with the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
