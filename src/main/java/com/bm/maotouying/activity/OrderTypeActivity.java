/*
 * Shows an order-management menu whose three entries open the buyer, seller and service order
 * lists, plus a back button that closes the screen; assignViews binds the views and registers this
 * activity as their click listener, and onClick dispatches by view id.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;

/**
 * @content:选择订单类型
 */
public class OrderTypeActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView itemBack;
	private TextView itemTitle;
	
	private TextView tvBuyerOrder;
	private TextView tvSalerOrder;
	private TextView tvServeOrder;
	
	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		tvBuyerOrder = (TextView) findViewById(R.id.tv_buyer_order);
		tvSalerOrder = (TextView) findViewById(R.id.tv_saler_order);
		tvServeOrder = (TextView) findViewById(R.id.tv_serve_order);
		itemBack.setOnClickListener(this);
		tvBuyerOrder.setOnClickListener(this);
		tvSalerOrder.setOnClickListener(this);
		tvServeOrder.setOnClickListener(this);
		itemTitle.setText("订单管理");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_type);
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_buyer_order:
			// Each entry starts its list screen without finishing this one, so going back returns
			// to this menu.
			Intent intent = new Intent(getApplicationContext(), BuyerOrderActivity.class);
			startActivity(intent);
			break;
			
		case R.id.tv_saler_order:
			Intent salerOrderIntent = new Intent(getApplicationContext(), SalerOrderActivity.class);
			startActivity(salerOrderIntent);
			break;
			
		case R.id.tv_serve_order:
			Intent serveOrderIntent = new Intent(getApplicationContext(), ServeOrderActivity.class);
			startActivity(serveOrderIntent);
			break;
			
		case R.id.item_back:
			this.finish();
			break;
			
		default:
			break;
		}
	}
}
