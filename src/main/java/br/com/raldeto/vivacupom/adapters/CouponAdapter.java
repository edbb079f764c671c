/*
 * List adapter for coupons using the row-holder pattern: a row's views are found once, kept in a
 * ViewHolder tag, and refilled on every getView. Pictures come through this adapter's own
 * ImageLoader, sized to 70 dp, which shares the Constants.DIR_IMAGE_CACHE disk directory with
 * StoreAdapter's loader. Category images come from BaseActivity.getRowCateg. clearCache empties
 * this loader's memory cache and deletes every file in that shared directory.
 */
package br.com.raldeto.vivacupom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.util.BaseActivity;
import br.com.raldeto.vivacupom.util.constants.Constants;
import br.com.beldelix.NumberUtil;
import br.com.beldelix.StringUtil;
import br.com.beldelix.Utils;
import br.com.beldelix.image.ImageLoader;

import java.util.List;

/**
 * Coupon rows: picture, store, short name with its info lines (or the full name) and the
 * category image; the distance only when asked for (only nearby coupons carry it).
 */
public class CouponAdapter extends BaseAdapter {

	private Context context;
	private List<CouponVO> coupons;
	/**
	 * False unless the three-argument constructor sets it.
	 */
	private boolean showDistance;
	private ImageLoader imgLoader;

	public CouponAdapter(Context context, List<CouponVO> coupons) {
		this(context, coupons, false);
	}

	public CouponAdapter(Context context, List<CouponVO> coupons, boolean showDistance) {
		this.context = context;
		this.coupons = coupons;
		this.showDistance = showDistance;
		// Each adapter gets its own loader, with its own memory cache and threads; pictures are
		// halved while both sides stay at least this many pixels.
		this.imgLoader = new ImageLoader(context, R.drawable.image_default, Constants.DIR_IMAGE_CACHE, Utils.getDip(context, 70));
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public CouponVO getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return coupons.get(position).getCoupId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row finds its views once; a recycled row takes them from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_coupon, parent, false);
			holder = new ViewHolder();
			holder.ivRowCoupPicture = (ImageView) convertView.findViewById(R.id.ivRowCoupPicture);
			holder.ivRowCoupCateg = (ImageView) convertView.findViewById(R.id.ivRowCoupCateg);
			holder.tvRowStorName = (TextView) convertView.findViewById(R.id.tvRowStorName);
			holder.tvRowCoupName = (TextView) convertView.findViewById(R.id.tvRowCoupName);
			holder.tvRowCoupInfo1 = (TextView) convertView.findViewById(R.id.tvRowCoupInfo1);
			holder.tvRowCoupInfo2 = (TextView) convertView.findViewById(R.id.tvRowCoupInfo2);
			holder.tvRowCoupDistance = (TextView) convertView.findViewById(R.id.tvRowCoupDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponVO coup = getItem(position);
		// Called on every bind, so a recycled row switches the URL it wants and shows the default
		// image until this coupon's picture arrives.
		imgLoader.displayImage(coup.getCoupPicture(), holder.ivRowCoupPicture);
		holder.ivRowCoupCateg.setImageResource(BaseActivity.getRowCateg(coup.getCateId()));
		holder.tvRowStorName.setText(coup.getStorName());

		// Same rule as the details screen: the short name goes with its info lines.
		if (!StringUtil.isNull(coup.getCoupShortName())) {
			holder.tvRowCoupName.setText(coup.getCoupShortName());
			// setLine hides an empty line, so a coupon with only info1 shows one line under its
			// name.
			setLine(holder.tvRowCoupInfo1, coup.getCoupInfo1());
			setLine(holder.tvRowCoupInfo2, coup.getCoupInfo2());
		} else {
			holder.tvRowCoupName.setText(coup.getCoupName());
			// Both info views are hidden explicitly because a recycled row may have shown them for
			// another coupon.
			holder.tvRowCoupInfo1.setVisibility(View.GONE);
			holder.tvRowCoupInfo2.setVisibility(View.GONE);
		}

		// A blank distance hides the view even when showDistance is on. Otherwise the value goes
		// through NumberUtil.formatDecimal with 2 and into the row_coupon_distance text.
		if (showDistance && !StringUtil.isNull(coup.getStadDistance())) {
			holder.tvRowCoupDistance.setText(context.getString(R.string.row_coupon_distance,
					NumberUtil.formatDecimal(coup.getStadDistance(), 2)));
			holder.tvRowCoupDistance.setVisibility(View.VISIBLE);
		} else {
			holder.tvRowCoupDistance.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setLine(TextView tv, String text) {
		tv.setText(text);
		// Visibility is set both ways on every call because the row may be recycled.
		tv.setVisibility(StringUtil.isNull(text) ? View.GONE : View.VISIBLE);
	}

	public void clearCache() {
		imgLoader.clearCache();
	}

	static class ViewHolder {
		ImageView ivRowCoupPicture;
		ImageView ivRowCoupCateg;
		TextView tvRowStorName;
		TextView tvRowCoupName;
		TextView tvRowCoupInfo1;
		TextView tvRowCoupInfo2;
		TextView tvRowCoupDistance;
	}
}
