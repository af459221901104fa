/*
 * Holds the nine row sections that DetailAdapter hides before binding each row.
 */
package jp.calvavo.thebcm.detail;

import android.view.View;

import butterknife.BindViews;

import java.util.List;

import jp.calvavo.thebcm.R;

public class DetailViewHolder {

	@BindViews({R.id.image_frame, R.id.manpower_layout, R.id.person_frame, R.id.separator, R.id.simple_frame,
		R.id.group_frame, R.id.map_frame, R.id.record_frame, R.id.bottom_frame})
	List<View> layouts;

}
