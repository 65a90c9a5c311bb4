/*
 * Order submission screen: it takes the order amount and activity data from the launching intent,
 * loads the shipping address, coupons, rebate text, full-cut and prepay data, and shows the
 * discounted total before posting the order. loadData starts getCouponList, plus getAddressList
 * when no address is saved. The coupon callback ends in showDiscountInfo, which calls showAddress,
 * which calls getFreightRule. Results from the address and coupon screens come back through
 * onNewIntent, which re-prices the order and re-queries the full-cut discount through getFullCut.
 * All prices live in shared fields that these callbacks add to and subtract from, so their order
 * decides the shown total.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.config.AppUtils;
import com.ralmerex.config.AuthRedirect;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.config.PriceCalc;
import com.ralmerex.goods.adapter.OrderGoodsAdapter;
import com.ralmerex.goods.adapter.PayTypeAdapter;
import com.ralmerex.model.ActivityFullCutModel;
import com.ralmerex.model.Address;
import com.ralmerex.model.CouponData2;
import com.ralmerex.model.CouponModel;
import com.ralmerex.model.InstructionRule;
import com.ralmerex.model.Order;
import com.ralmerex.model.ResultCoupon;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.model.Shop;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.NoScrollListView;
import com.ralmerex.set.AddressEditActivity;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提交
 */
public class OrderSubmitActivity extends BaseActivity2 implements
		View.OnClickListener
{
	private TextView freightText, addressText, realNameText, mobileText,
			totalPriceText, goodsPriceText;
	private Button submitButton;
	private EditText introEdit;
	private Address shipAddress;
	private List<Address> addressList;
	private RelativeLayout addressLayout;
	private TextView couponPriceText, pmtNameText, pmtAmountText,
			noCouponText, couponCountText, newAddressText, extraText,
			rebateText, prepayText, prepayDiscountText,
			freightRuleText, freightRuleTitleText, codCostText;
	private RelativeLayout couponLayout, freightRuleLayout,
			prepayDiscountLayout, codCostLayout;
	private OrderGoodsAdapter goodsAdapter;
	private LinearLayout extraLayout, prepayLayout;
	// 订单来源
	private int orderSource;
	// 商品信息
	private List<Shop> shopList = new ArrayList<>();
	private int itemNum;
	/**
	 * All four start from the same "amount" extra. itemAmount stays the pre-discount base for the
	 * coupon and full-cut queries. payAmount is the displayed total and loses both full-cut and
	 * coupon discounts. payableAmount is adjusted only by coupons.
	 */
	private double itemAmount, goodsAmount, payableAmount, payAmount, prepayAmount, fullCutMoney;
	/**
	 * Sum of the prices of the selected coupons that is currently subtracted from payAmount and
	 * payableAmount. onNewIntent adds it back before it recomputes, so a discount is never taken
	 * twice.
	 */
	private double couponDiscount = 0;
	/**
	 * Filled by the coupon query, then replaced by the list returned from the coupon screen. Its
	 * isSelect flags decide the discount and which coupons go into mcpn_code_list.
	 */
	private List<CouponModel> couponList;
	private int isDelivery = 0;// 是否配送
	/**
	 * 0 means no activity; the coupon and order requests then leave out activity_id and
	 * activity_type.
	 */
	private int activityId;// 活动ID
	/**
	 * The default 2 is overwritten in initData by the extra, which itself defaults to 0.
	 */
	private int activityType = 2;
	private RelativeLayout fullCutLayout;
	private TextView fullCutText, fullCutNameText;
	private String fullCutName;
	// 支付方式
	private int payType;
	private TextView messageText;
	// 标记ID
	private static final int REQUESTFLAG = -5;
	// 满减活动
	private ActivityFullCutModel fullCutModel;
	// 返利
	private String rebateInfo;
	private int pendingFlag, pendingCount;
	/**
	 * True when there is no address or its ship name is empty. It decides whether tapping the
	 * address row opens the edit screen or the select screen.
	 */
	private boolean addressMissing;
	private boolean initialized = true;
	// 收货地址提示
	private String defaultNotice = "请填写真实有效的地址和联系方式，否则货物丢失，我们概不负责！";

	@Override
	protected void initData()
	{
		tvTitle.setText("提交订单");
		// 从上个页面获取数据
		Bundle bundle = getIntent().getExtras();
		orderSource = bundle.getInt("source", 0);
		activityId = bundle.getInt("activity_id", 0);
		activityType = bundle.getInt("activity_type", 0);
		// Reading the same key four times gives every amount the same starting value, e.g. 100
		// each.
		itemAmount = bundle.getDouble("amount", 0);
		goodsAmount = bundle.getDouble("amount", 0);
		payableAmount = bundle.getDouble("amount", 0);
		payAmount = bundle.getDouble("amount", 0);
	}

	@Override
	protected View createSuccessView()
	{
		View view = AppUtils.inflate(R.layout.aty_order_submit_2);
		// Views are bound here, and the request callbacks later write to these fields.
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view)
	{
		// 提示消息
		messageText = (TextView) view.findViewById(R.id.tvMessage);
		// 无收货地址
		newAddressText = (TextView) view.findViewById(R.id.tvNewAdd);
		realNameText = (TextView) view.findViewById(R.id.tvRealName);
		mobileText = (TextView) view.findViewById(R.id.tvMobile);
		addressText = (TextView) view.findViewById(R.id.tvAddress);
		addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
		addressLayout.setOnClickListener(this);

		goodsPriceText = (TextView) view.findViewById(R.id.tvGoodsPrice);
		// Goods price and total are shown right away from the intent amount, before any discount
		// data arrives.
		goodsPriceText.setText("￥" + AppUtils.showPrice(goodsAmount));
		freightText = (TextView) view.findViewById(R.id.tvFreight);
		freightText.setText("买家承担");
		freightRuleLayout = (RelativeLayout) view.findViewById(R.id.rlFreightRule);
		freightRuleTitleText = (TextView) view.findViewById(R.id.tvFreightRuleTitle);
		freightRuleText = (TextView) view.findViewById(R.id.tvFreightRule);
		totalPriceText = (TextView) view.findViewById(R.id.tvTotalPrice);
		totalPriceText.setText("￥" + AppUtils.showPrice(payAmount));
		submitButton = (Button) view.findViewById(R.id.btnSubOrder);
		submitButton.setOnClickListener(this);
		// 商家留言
		introEdit = (EditText) view.findViewById(R.id.etIntro);
		couponLayout = (RelativeLayout) view.findViewById(R.id.rlCoupon);
		couponLayout.setOnClickListener(this);
		couponCountText = (TextView) view.findViewById(R.id.tvCouponSize);
		noCouponText = (TextView) view.findViewById(R.id.tvUnCoupon);
		couponPriceText = (TextView) view.findViewById(R.id.tvCouponPrice);
		rebateText = (TextView) view.findViewById(R.id.tvRebate);
		pmtNameText = (TextView) view.findViewById(R.id.tvPmtName);
		pmtAmountText = (TextView) view.findViewById(R.id.tvPmtAmout);
		fullCutLayout = (RelativeLayout) view.findViewById(R.id.rlFullCut);
		fullCutNameText = (TextView) view.findViewById(R.id.tvFullCutName);
		fullCutText = (TextView) view.findViewById(R.id.tvFullCut);
		// 货到付款
		codCostLayout = (RelativeLayout) view.findViewById(R.id.rlCodcost);
		codCostText = (TextView) view.findViewById(R.id.tvCodcost);

		prepayLayout = (LinearLayout) view.findViewById(R.id.llPrepayAmount);
		prepayText = (TextView) view.findViewById(R.id.tvPrepayAmount);
		prepayDiscountLayout = (RelativeLayout) view.findViewById(R.id.rlPrepayDiscount);
		prepayDiscountText = (TextView) view.findViewById(R.id.tvPrepayDiscount);

		// 提交的商品
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		/* 添加分隔线 */
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context,
				R.drawable.custom_divider));
		recyclerView.addItemDecoration(dividerItemDecoration);
		recyclerView.setHasFixedSize(true);
		// With nested scrolling off, the list moves with the enclosing page instead of scrolling
		// on its own.
		recyclerView.setNestedScrollingEnabled(false);
		// The adapter holds shopList, the same list that getFreightRule walks to build goodIds.
		goodsAdapter = new OrderGoodsAdapter(context, shopList, false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);// 设置为垂直布局
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(goodsAdapter);
	}

	/**
	 * Called from both the success and the error callback of the coupon query, so the page leaves
	 * its loading state either way. It renders the rebate, full-cut, coupon count, address and
	 * prepay data stored by that query.
	 */
	private void showDiscountInfo()
	{
		showSuccessView();
		AppUtils.log("rebateInfo>>>" + rebateInfo);
		if (!TextUtils.isEmpty(rebateInfo))
		{
			rebateText.setText(rebateInfo);
			rebateText.setVisibility(View.VISIBLE);
		}

		// 满减
		if (fullCutMoney > 0)
		{
			fullCutLayout.setVisibility(View.VISIBLE);
			fullCutText.setText("-￥" + AppUtils.showPrice(fullCutMoney));
			if (!TextUtils.isEmpty(fullCutName))
			{
				fullCutNameText.setText(fullCutName);

			}
			// Full-cut is taken off here once, e.g. payAmount 100 with fullCutMoney 10 shows ￥90.
			// onNewIntent adds it back before asking for a new full-cut.
			payAmount = PriceCalc.sub(payAmount, fullCutMoney);
			totalPriceText.setText("￥" + AppUtils.showPrice(payAmount));
		}
		if (couponList != null && couponList.size() > 0)
		{
			noCouponText.setText("未使用");
			couponCountText.setVisibility(View.VISIBLE);
			// The label shows the count of available coupons, e.g. 3 gives "3张可用". "未使用" means
			// none is chosen yet.
			couponCountText.setText(couponList.size() + "张可用");
		}
		// 收货地址提示消息
		messageText.setText(defaultNotice);
		// Renders whatever address is set now, which may have come from prefs in loadData. When a
		// ship name is present, this also triggers the freight rule query.
		showAddress();
		// Prepay rows appear only for a positive amount. The same value fills both the prepay line
		// and the prepay discount line.
		if (prepayAmount > 0)
		{
			prepayLayout.setVisibility(View.VISIBLE);
			prepayText.setText("￥" + AppUtils.showPrice(prepayAmount));
			prepayDiscountLayout.setVisibility(View.VISIBLE);
			prepayDiscountText.setText("￥" + AppUtils.showPrice(prepayAmount));
		}
	}

	/**
	 * Sets addressMissing in every branch. An address with an empty ship name is treated exactly
	 * like no address: the "new address" prompt shows and the detail views are hidden.
	 */
	private void showAddress()
	{
		if (shipAddress == null)
		{
			newAddressText.setVisibility(View.VISIBLE);
			realNameText.setVisibility(View.GONE);
			mobileText.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			addressMissing = true;
		}
		else
		{
			if (!TextUtils.isEmpty(shipAddress.getShipName()))
			{
				realNameText.setText(shipAddress.getShipName());
				mobileText.setText(shipAddress.getMobile());
				// Parts are joined with no separator and empty parts are skipped, e.g. province
				// "A", empty city, region "C", address "D" gives "ACD".
				String areaInfo = "";
				if (!TextUtils.isEmpty(shipAddress.getProvinceName()))
				{
					areaInfo = shipAddress.getProvinceName();
				}
				if (!TextUtils.isEmpty(shipAddress.getCityName()))
				{
					areaInfo = areaInfo + shipAddress.getCityName();
				}
				if (!TextUtils.isEmpty(shipAddress.getRegionName()))
				{
					areaInfo = areaInfo + shipAddress.getRegionName();
				}
				if (!TextUtils.isEmpty(shipAddress.getAddress()))
				{
					areaInfo = areaInfo + shipAddress.getAddress();
				}
				addressText.setText(areaInfo);

				newAddressText.setVisibility(View.GONE);
				realNameText.setVisibility(View.VISIBLE);
				mobileText.setVisibility(View.VISIBLE);
				addressText.setVisibility(View.VISIBLE);
				addressMissing = false;
				// The freight rule depends on the region, so it is fetched again each time a
				// complete address is shown.
				getFreightRule();
			}
			else
			{
				newAddressText.setVisibility(View.VISIBLE);
				realNameText.setVisibility(View.GONE);
				mobileText.setVisibility(View.GONE);
				addressText.setVisibility(View.GONE);
				addressMissing = true;
			}
		}
	}

	@Override
	protected void loadData()
	{
		// Shows the loading page; showDiscountInfo switches to the content page once the coupon
		// query ends.
		showLoadingView();
		if (!AppUtils.isNetworkConnected())
		{
			AppUtils.showToastRes(R.string.not_network);
			showErrorView();
			return;
		}
		shipAddress = PrefsUtils.getAddress();
		// With no saved address, the address list and the coupon list are fetched at the same
		// time. Either callback may finish first, and each ends up rendering the current
		// shipAddress.
		if (shipAddress == null)
		{
			// 收货地址 配送运费
			getAddressList();
		}
		getCouponList();
	}

	@Override
	public void onClick(View view)
	{
		// Every click, including submit, is dropped with a toast while offline.
		if (!AppUtils.isNetworkConnected())
		{
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		switch (view.getId())
		{
			case R.id.rlAddress:
				{
					// With no usable address the user goes straight to creating one; otherwise to
					// picking one. REQUESTFLAG travels as the flag extra, the value onNewIntent
					// checks.
					if (addressMissing)
					{
						Intent intent = new Intent(this,
								AddressEditActivity.class);
						intent.putExtra("flag", REQUESTFLAG);
						startActivity(intent);
					}
					else
					{
						startActivity(new Intent(this,
								AddressSelectActivity.class)
										.putExtra("flag", REQUESTFLAG));
					}
					break;
				}
			case R.id.rlCoupon:
				{
					// The coupon screen opens only when coupons exist. It gets the current list,
					// with its selections, and itemAmount.
					if (couponList != null && couponList.size() > 0)
					{
						Intent intent = new Intent(this,
								CouponSelectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("coupons",
								(ArrayList) couponList);
						intent.putExtras(bundle);
						intent.putExtra("item_amount", itemAmount);
						startActivity(intent);
					}
					break;
				}
			case R.id.btnSubOrder:
				submitOrder();
				break;

			case R.id.rlPayType :
				NoScrollListView listView = (NoScrollListView) AppUtils
						.inflate(R.layout.price_packages).findViewById(R.id.listView);
				PayTypeAdapter payAdapter = new PayTypeAdapter(this);
				listView.setAdapter(payAdapter);
				// Two pay options: online payment and cash on delivery.
				payAdapter.setData(new String[]{"在线支付","货到付款"});
				break;
			default:
				break;
		}
	}

	/**
	 * 获取运费规则
	 */
	private void getFreightRule()
	{
		AppUtils.log("regionId〉〉" + shipAddress.getRegionId());
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("regionId", shipAddress.getRegionId());
			// 解析商品ids
			JSONArray itemArray = new JSONArray();
			for (int i = 0; i < shopList.size(); i++)
			{
				itemArray.put(new JSONObject());
			}
			jsonObject.put("goodIds", itemArray.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/NOrders/GetFreightRule", jsonObject,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						AppUtils.log("返回结果：" + response.toString());
						ResultData data = JsonUtil.fromJson(response, ResultData.class);
						if (data != null && data.isSuccess())
						{
							Gson gson = new Gson();
							AppUtils.log("data>>>" + gson.toJson(data.getData()));
							// The data payload is serialized back to JSON text and parsed again as
							// InstructionRule.
							InstructionRule instructionRule = JsonUtil.fromJson(
									gson.toJson(data.getData()), InstructionRule.class);
							AppUtils.log("rule>>>" + gson.toJson(instructionRule.getRule()));

							if (!TextUtils.isEmpty(instructionRule.getRule()))
							{
								freightRuleLayout.setVisibility(View.VISIBLE);
								freightRuleText.setText("" + instructionRule.getRule());
								freightRuleTitleText.setText("运费计算规则（"
										+ instructionRule.getInstruction() + "）");

							}
							else
							{
								freightRuleLayout.setVisibility(View.GONE);
							}
						}
						else
						{
							freightRuleLayout.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> param = new HashMap<String, String>();
				// Every request in this screen sends the saved token as a Bearer Authorization
				// header.
				param.put("Authorization", "Bearer " + PrefsUtils.getToken());
				return param;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取收货地址列表
	 */
	private void getAddressList()
	{

		final String userid = PrefsUtils.getUserId();

		// The user id goes in the query string of the request.
		final String params = "?user_id=" + userid;

		StringRequest request = new StringRequest(
				"https://api.shop.example/api/member/getshippingaddresslist" + params,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String result)
					{
						if (TextUtils.isEmpty(result))
						{
							AppUtils.showToast("获取收货地址失败");
							return;
						}
						AppUtils.log("返回结果：" + result);
						addressList = JsonUtil.parseAddressList(result);
						// An empty or unparsable list returns with shipAddress still null, so the
						// page keeps showing the "new address" prompt.
						if (addressList == null || addressList.size() == 0)
						{
							return;
						}
						// The first entry with isDefault 1 becomes the address and is saved to
						// prefs. Only a default address is saved.
						for (int i = 0; i < addressList.size(); i++)
						{
							if (addressList.get(i).getIsDefault() == 1)
							{
								shipAddress = addressList.get(i);
								PrefsUtils.saveAddress(shipAddress);
								break;
							}
						}
						// Both callers reach this method only while shipAddress is null, so null
						// here means no default was found. The first entry is then used for this
						// screen without being saved.
						if (shipAddress == null)
						{
							shipAddress = addressList.get(0);
						}
						// 设置了默认地址的，要显示出来
						showAddress();
						getFreightRule();
						AppUtils.log("返回：" + addressList.size());
					}
				}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				AppUtils.showToast("获取收货地址失败");
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Authorization", "Bearer " + PrefsUtils.getToken());
				return param;
			}

		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取优惠券列表,查询优惠信息
	 */
	private void getCouponList()
	{
		if (!AppUtils.isNetworkConnected())
		{
			AppUtils.showToastRes(R.string.not_network);
			return;
		}

		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();
		try
		{
			// If the user id is not numeric, the exception skips this put and every later one, and
			// the request goes out with an empty body.
			object.put("user_id", Integer.parseInt(PrefsUtils.getUserId()));
			object.put("item_num", itemNum);
			object.put("item_amount", itemAmount);
			if (activityId != 0)
			{
				object.put("activity_id", activityId);
				object.put("activity_type", activityType);
			}
			// itemlist is sent as the string form of an empty array.
			object.put("itemlist", jsonArray.toString());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		AppUtils.log("" + object.toString());
		JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/NOrders/AvailableCouponList",
				object, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				AppUtils.log(response.toString());
				ResultCoupon resultCoupon = JsonUtil.fromJson(
						response.toString(), ResultCoupon.class);
				// On success, coupons, rebate text, full-cut amount and name, and prepay amount
				// are stored for showDiscountInfo. On failure they keep their previous values.
				if (resultCoupon.isSuccess())
				{
					CouponData2 couponData = resultCoupon.getData();
					couponList = couponData.getAcouponRecordList();
					// Rebate text is only replaced when the server sends a non-empty one.
					if (!TextUtils.isEmpty(couponData.getRebateInfo()))
					{
						rebateInfo = couponData.getRebateInfo();
					}
					// 获取优惠活动信息
					fullCutModel = couponData.getActivityFullCutModel();
					if (fullCutModel != null)
					{
						fullCutMoney = fullCutModel.getCutMoney();
						fullCutName = fullCutModel.getActivityName();
					}
					prepayAmount = couponData.getPrepayAmount();
				}
				showDiscountInfo();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				showDiscountInfo();
				AppUtils.showToast("获取优惠券失败");
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Authorization", "Bearer " + PrefsUtils.getToken());
				return params;
			}
		};
		// 60-second timeout with zero retries, so Volley sends this request once.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 提交订单
	 */
	public void submitOrder()
	{
		submitButton.setEnabled(false);
		if (!AppUtils.isNetworkConnected())
		{
			AppUtils.showToastRes(R.string.not_network);
			submitButton.setEnabled(true);
			return;
		}
		JSONObject object = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try
		{
			object.put("user_id", Integer.parseInt(PrefsUtils.getUserId()));
			object.put("ordermode", orderSource);
			object.put("item_num", itemNum);
			// is_sm is passed through as stored in prefs, as a string.
			object.put("is_sm", PrefsUtils.getString("is_sm"));
			// 活动信息
			if (activityId != 0)
			{
				object.put("activity_id", "" + activityId);
				object.put("activity_type", "" + activityType);
			}
			// 优惠信息
			if (couponList != null && couponList.size() > 0)
			{
				JSONArray couponArray = new JSONArray();
				try
				{
					for (int i = 0; i < couponList.size(); i++)
					{
						// 是否选中优惠券
						if (couponList.get(i).isSelect())
						{
							JSONObject json = new JSONObject();
							json.put("couponsn", couponList.get(i).getCouponSn());
							json.put("couponid", "" + couponList.get(i).getCouponId());
							json.put("recordid", couponList.get(i).getRecordId());
							couponArray.put(json);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				object.put("mcpn_code_list", couponArray.toString());
			}
			object.put("pay_type", payType);
			// 商家留言
			object.put("intro", "" + introEdit.getText().toString());
			object.put("is_delivery", isDelivery);
			// 收货地址
			if (shipAddress == null)
			{
				submitButton.setEnabled(true);
				AppUtils.showToast("请先添加收货地址");
				return;
			}
			object.put("shipaddressId", shipAddress.getShipaddressId());
			object.put("itemlist", jsonArray.toString());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		AppUtils.log("" + object.toString());
		// The loading dialog is dismissed in both callbacks.
		LoadingDialog.show(context);
		JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/NOrders/Add", object,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject jsonObject)
					{
						LoadingDialog.dismiss();
						if (jsonObject != null)
						{
							AppUtils.log("返回结果：" + jsonObject.toString());
							ResultMessage resultMessage = JsonUtil.fromJson(jsonObject,
									ResultMessage.class);
							AppUtils.showToast(resultMessage.getContent());
							// Only type "Success" counts. The screen stores payFlag "orderpay",
							// broadcasts cart and web refreshes, and opens the pay screen with the
							// price, order id and activity type from the returned order, then
							// closes itself.
							if ("Success".equals(resultMessage.getType()))
							{
								PrefsUtils.putString("payFlag", "orderpay");
								// 通知购物车刷新数据
								sendBroadcast(new Intent("czy.ACTION_CART"));
								sendBroadcast(new Intent(
										"czy.ACTION_WEB_RELOAD"));
								Intent orderIntent = new Intent(
										OrderSubmitActivity.this,
										OrderPayActivity.class);
								Order order = JsonUtil.fromJson(
										resultMessage.getData(), Order.class);
								orderIntent.putExtra("price",
										order.getCurrentpayamount());
								orderIntent.putExtra("order_id",
										order.getOrder_id());
								orderIntent.putExtra("activity_type",
										order.getActivity_type());
								startActivity(orderIntent);
								finish();
							}
							else
							{
								submitButton.setEnabled(true);
							}
							// The goods-info refresh is broadcast for any non-null reply, whether
							// or not the order succeeded.
							sendBroadcast(new Intent("czy.ACTION_GOODS_INFO")); // 刷新页面数据
						}
						else
						{
							submitButton.setEnabled(true);
						}
					}

				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				submitButton.setEnabled(true);
				LoadingDialog.dismiss();
				// 401 sends the user to login. Other HTTP errors show a data failure toast. No
				// response at all shows the offline toast.
				if (error != null && error.networkResponse != null)
				{
					if (error.networkResponse.statusCode == 401)
					{
						AuthRedirect.toLogin(context);
					}
					else
					{
						AppUtils.showToastRes(R.string.data_fail);
					}
				}
				else
				{
					AppUtils.showToastRes(R.string.not_network);
				}
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Authorization", "Bearer " + PrefsUtils.getToken());
				return param;
			}

		};
		// Zero retries, so a timed-out order post is not resent automatically, which could
		// otherwise create the order twice.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MyApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	protected View createEmptyView()
	{
		return AppUtils.inflate(R.layout.loadpage_empty);
	}

	/**
	 * A missing flag reads as -1 and goes to the coupon branch. Example with amount 100, an old
	 * coupon of 20 and a full-cut of 10, so payAmount is 70, and a new selection worth 15: add 20
	 * back to get 90; subtract 15 to get 75; add the full-cut back to get 85 and reset it to 0;
	 * show ￥85. getFullCut(100 - 15 = 85) may then subtract a new cut.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		AppUtils.log(">>>onNewIntent");
		int flag = intent.getIntExtra("flag", -1);
		if (flag != REQUESTFLAG)
		{
			// 选择优惠券后回调
			couponList = intent.getExtras().getParcelableArrayList("coupons");
			// 恢复价格
			payableAmount = PriceCalc.add(payableAmount, couponDiscount);
			AppUtils.log("pay_amount>>>" + payAmount);
			payAmount = PriceCalc.add(payAmount, couponDiscount);
			// Reset before summing, so only the coupons selected now count.
			couponDiscount = 0.0;
			if (couponList != null)
			{
				for (int i = 0; i < couponList.size(); i++)
				{
					if (couponList.get(i).isSelect())
					{
						couponDiscount = PriceCalc.add(couponDiscount,
								couponList.get(i).getPrice());
					}
				}
				// 是否选了优惠券
				if (couponDiscount > 0)
				{
					// The rebate text is hidden while a coupon is applied and shown again, if
					// there is one, when none is.
					rebateText.setVisibility(View.GONE);
					couponPriceText.setText("-￥"
							+ AppUtils.showPrice(couponDiscount));
					pmtAmountText.setText("-￥"
							+ AppUtils.showPrice(couponDiscount));
					payableAmount = PriceCalc.sub(payableAmount, couponDiscount);
					payAmount = PriceCalc.sub(payAmount, couponDiscount);
					couponPriceText.setVisibility(View.VISIBLE);
					noCouponText.setVisibility(View.GONE);
					pmtNameText.setVisibility(View.VISIBLE);
					pmtAmountText.setVisibility(View.VISIBLE);
				}
				else
				{
					if (!TextUtils.isEmpty(rebateInfo))
					{
						rebateText.setVisibility(View.VISIBLE);
					}
					couponPriceText.setVisibility(View.GONE);
					noCouponText.setText("未使用");
					noCouponText.setVisibility(View.VISIBLE);
					pmtNameText.setVisibility(View.GONE);
					pmtAmountText.setVisibility(View.GONE);
				}
			}
			else
			{
				if (!TextUtils.isEmpty(rebateInfo))
				{
					rebateText.setVisibility(View.VISIBLE);
				}
				couponPriceText.setVisibility(View.GONE);
				noCouponText.setText("未使用");
				noCouponText.setVisibility(View.VISIBLE);
				pmtNameText.setVisibility(View.GONE);
				pmtAmountText.setVisibility(View.GONE);
			}
			// 满减
			if (fullCutMoney > 0)
			{
				fullCutLayout.setVisibility(View.GONE);
				// The old full-cut is undone because it may not apply to the new coupon-reduced
				// amount.
				payAmount = PriceCalc.add(payAmount, fullCutMoney);
				fullCutMoney = 0;
			}
			totalPriceText.setText("￥" + AppUtils.showPrice(payAmount));
			getFullCut(PriceCalc.sub(itemAmount, couponDiscount));// 获取满减信息
		}
		else
		{
			// 获取收货地址
			shipAddress = intent.getExtras().getParcelable("address");
			AppUtils.log("address>>>" + shipAddress);
			if (shipAddress != null)
			{
				PrefsUtils.saveAddress(shipAddress);
				showAddress();
			}
			else
			{
				getAddressList();
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * 满减
	 */
	private void getFullCut(double orderAmount)
	{
		LoadingDialog.show(context);
		String url = "https://api.shop.example/api/NOrders/GetActivityfullcut";
		String params = "?orderAmount=" + orderAmount + "&goodsIds=";
		StringRequest request = new StringRequest(Request.Method.GET, url + params,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String result)
					{
						LoadingDialog.dismiss();
						if (TextUtils.isEmpty(result))
						{
							AppUtils.showToastRes(R.string.data_fail);
							return;
						}
						AppUtils.log(">>>" + result);
						ResultData data = JsonUtil.fromJson(result, ResultData.class);
						if (data.isSuccess())
						{
							// 更新优惠信息
							fullCutModel = JsonUtil.fromJson(data.getData(),
									ActivityFullCutModel.class);
							// Only a positive cut is shown and subtracted. A zero cut leaves the
							// row hidden and fullCutMoney at 0. A null model sets it to 0
							// explicitly.
							if (fullCutModel != null)
							{
								double cutMoney = fullCutModel.getCutMoney();
								fullCutName = fullCutModel.getActivityName();
								if (cutMoney > 0)
								{
									fullCutLayout.setVisibility(View.VISIBLE);
									fullCutText.setText("-￥"
											+ AppUtils.showPrice(cutMoney));
									if (!TextUtils.isEmpty(fullCutName))
									{
										fullCutNameText.setText(fullCutName);
									}
									fullCutMoney = cutMoney;
									AppUtils.log("pay_amount>>>" + payAmount);
									payAmount = PriceCalc.sub(payAmount, fullCutMoney);
									totalPriceText.setText("￥" + AppUtils.showPrice(payAmount));
								}
							}
							else
							{
								fullCutMoney = 0;
							}
						}
						else
						{
							AppUtils.showToast(data.getMessage());
						}
					}
				}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				LoadingDialog.dismiss();
				// A 401 also redirects to login. The data failure toast shows for every error.
				if (error != null && error.networkResponse != null
						&& error.networkResponse.statusCode == 401)
				{
					AuthRedirect.toLogin(context);
				}
				AppUtils.showToastRes(R.string.data_fail);
			}
		})
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Authorization", "Bearer " + PrefsUtils.getToken());
				return param;
			}

		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

}
