/*
 * Binds shopping-cart items to rows showing image, name, condition, price, quantity and a
 * selection mark, and hands each user action to a CartCallBack with the row's list index.
 * Selection is handled here: the click flips the bean's chosen flag, swaps the two mark icons and
 * redraws the list. Quantity changes are left entirely to the callback. Callers set currPosition
 * and isOver through the setters, and those two values decide whether a plus or minus click is
 * passed on.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 购物车适配器
 */
public class ShoppingCartAdapter extends BaseAdapter{
	
	private Context context;
	private List<CartBean> cartList;
	private CartCallBack cartCallBack;
	private int currPosition=-1;//当前点击加号或者减号的组件位置
	private boolean isOver=true;//当前数量变化是否处理完毕
	
	public ShoppingCartAdapter(Context context,List<CartBean> cartList,CartCallBack cartCallBack){
		this.context=context;
		this.cartList=cartList;
		this.cartCallBack=cartCallBack;
	}
	
	/**
	 * Together with setIsOver, this controls which rows may pass on plus and minus clicks; see the
	 * click handlers in getView.
	 */
	public void setCurrPosition(int currPosition){
		this.currPosition=currPosition;
	}
	
	public void setIsOver(boolean isOver){
		this.isOver=isOver;
	}

	@Override
	public int getCount() {
		return cartList ==null ? 0:cartList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CartBean bean=cartList.get(position);
		// A new row is inflated on every call and convertView is ignored, so icon visibility and
		// listeners never carry over from another item.
		final View view=LayoutInflater.from(context).inflate(R.layout.item_cart, null);
		RelativeLayout rlChoose= MyViewHolder.get(view, R.id.rl_choose);
		
		final ImageView ivChooseOff=MyViewHolder.get(view, R.id.iv_choose_off);
		final ImageView ivChooseOn=MyViewHolder.get(view, R.id.iv_choose_on);
		ImageView ivCartImage=MyViewHolder.get(view, R.id.iv_cart_image);
		TextView tvCartName=MyViewHolder.get(view, R.id.tv_cart_name);
		TextView tvChengse=MyViewHolder.get(view, R.id.tv_chengse);
		TextView tvPrice=MyViewHolder.get(view, R.id.tv_price);
		LinearLayout llNum=MyViewHolder.get(view, R.id.ll_num);
		ImageView ivAdd=MyViewHolder.get(view, R.id.iv_add);
		final TextView tvNum=MyViewHolder.get(view, R.id.tv_num);
		ImageView ivReduce=MyViewHolder.get(view, R.id.iv_reduce);
		
		Glide.with(context).load(bean.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivCartImage);
		tvCartName.setText(bean.getName());
		// A price ending in ".0", such as "12.0", gets one more "0" and shows as "12.00". The price
		// must not be null.
		String price=bean.getPrice();
		if (price.endsWith(".0")) {
			price=price+"0";
		}
		tvPrice.setText(price);
		// A condition value that Tools.isNull reports as missing is shown as "未知".
		if (Tools.isNull(bean.getChengse())) {
			tvChengse.setText("未知");
		}else {
			tvChengse.setText(bean.getChengse());
		}
		tvNum.setText(bean.getNum());
		// Exactly one of the two selection icons is visible, matching the bean's chosen flag.
		if (bean.isChoose()) {
			ivChooseOff.setVisibility(View.GONE);
			ivChooseOn.setVisibility(View.VISIBLE);
		}else {
			ivChooseOff.setVisibility(View.VISIBLE);
			ivChooseOn.setVisibility(View.GONE);
		}
		
		rlChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The toggle reads the bean's current flag rather than the icons, so bean and
				// icons stay in step after notifyDataSetChanged rebinds the row.
				if (bean.isChoose()) {
					ivChooseOff.setVisibility(View.VISIBLE);
					ivChooseOn.setVisibility(View.GONE);
					bean.setIsChoose(false);
					//未选中
					cartCallBack.isChoose(position,false);
				}else {
					ivChooseOff.setVisibility(View.GONE);
					ivChooseOn.setVisibility(View.VISIBLE);
					bean.setIsChoose(true);
					//已选中
					cartCallBack.isChoose(position,true);
				}
				notifyDataSetChanged();//更新数据
			}
		});
		
		ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A click is forwarded when this row is the current one or when the previous
				// change has finished. For example, with currPosition=2 and isOver=false, row 2
				// still forwards clicks and row 3 drops them.
				if (position==currPosition) {
					cartCallBack.addNum(position);
				}else {
					if (isOver) {
						cartCallBack.addNum(position);
					}
				}
			}
		});
		
		ivReduce.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The result is the same as for the plus button: forward when isOver is true, or
				// when this row is currPosition.
				if (position==currPosition && !isOver) {
					cartCallBack.reduceNum(position);
				}else {
					if (isOver) {
						cartCallBack.reduceNum(position);
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Every position passed to these methods is an index into the cartList this adapter was built
	 * with.
	 */
	public interface CartCallBack{
		void isChoose(int position,boolean isChoose);
		void addNum(int position);
		void reduceNum(int position);
	}
	

}
