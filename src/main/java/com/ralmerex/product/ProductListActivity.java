/*
 * Shows a paged product list with pull-to-refresh, and lets the user narrow it by category, sort
 * order, price range, product attributes, or a keyword returned from the search screen. Each
 * filter change writes into shared fields (categoryId, pdtTypeId, sortField, orderMethod,
 * minPrice, maxPrice, searchKeyword, and the select flags and cmin/cmax inside attributes) and
 * then calls reloadProducts, which goes back to page one. Reaching the end of the list instead
 * advances pageIndex and calls loadProducts in more mode. loadProducts turns all of that state
 * into one JSON body and posts it. Its response handler replaces or appends rows depending on
 * loadMode, and puts the previous page number back when a next page fails or comes back empty.
 * Categories and attributes are fetched the first time their popup needs them; attributes are
 * cached in preferences per product type, and lastPdtTypeId records which type the attribute list
 * was last shown for.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.AttributeAdapter;
import com.ralmerex.adapter.AttributeItemEvents;
import com.ralmerex.adapter.BaseListAdapter;
import com.ralmerex.adapter.CategoryLevel1Adapter;
import com.ralmerex.adapter.CategoryLevel2Adapter;
import com.ralmerex.adapter.OrderbyAdapter;
import com.ralmerex.config.ActivityHelper;
import com.ralmerex.config.AppUtils;
import com.ralmerex.config.AuthRedirect;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.config.ScreenUtil;
import com.ralmerex.goods.adapter.ProductAdapter;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.AttributeValue;
import com.ralmerex.model.Category;
import com.ralmerex.model.Product;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DividerDecoration;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表界面
 */

public class ProductListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Its spinner is turned on by reloadProducts and the price-sort click. It is turned off by the
     * offline path of onRefresh, by every response, and by the error listener when not in more
     * mode.
     */
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private View contentView;
    private ProductAdapter productAdapter;
    /**
     * The popups are built at different times: orderbyPopup and filterPopup in initData, catePopup
     * only after loadCategories succeeds.
     */
    private PopupWindow catePopup, orderbyPopup, filterPopup;
    private OrderbyAdapter orderbyAdapter;
    private RecyclerView productList;

    /**
     * Null until loadCategories succeeds, and onClick uses that null to decide whether to fetch;
     * each entry's getChildren fills the second column of the category popup.
     */
    private List<Category> categories;

    private CategoryLevel1Adapter categoryAdapter;
    private CategoryLevel2Adapter subCategoryAdapter;
    /**
     * Screen coordinates of the last clicked filter-bar view, filled in onClick; every popup is
     * shown with location[0] as its x offset, so showFilter and showFilterPopup rely on a click
     * having set it first.
     */
    private int[] location;
    private ActivityHelper activityHelper;

    private String pageTitle;
    /**
     * categoryId and pdtTypeId start from the intent and are replaced by a second-level category
     * pick. lastPdtTypeId of -1 means the attribute list was not shown for any type yet.
     * orderbyIndex is the sort-popup position, set to -1 after a price sort.
     */
    private int categoryId, pdtTypeId, lastPdtTypeId = -1, orderbyIndex;
    /**
     * When sortField is empty no sort keys are sent at all; orderMethod is only sent together with
     * sortField.
     */
    private String sortField, orderMethod;

    private LinearLayout searchLayout, orderbyLayout, priceLayout, filterLayout;
    private TextView searchText, orderbyText, cateText, priceText;
    private ImageView orderbyIcon, priceIcon;
    private TextView filterText;

    private List<Product> products;

    EditText minPriceEdit, maxPriceEdit;

    /**
     * The page number before the last change, kept so a failed or empty load can put pageIndex
     * back.
     */
    private int previousPageIndex;
    /**
     * pageIndex counts from 1; pageSize is both the request size and the threshold for deciding
     * that the last page was reached.
     */
    private int pageIndex = 1, pageSize = 20;
    /**
     * Negative markers stored in loadMode so the shared response handler knows whether to replace
     * or append.
     */
    private final int refreshMode = -1, moreMode = -2;

    private int loadMode;//加载模式

    private BaseListAdapter listAdapter;

    private String searchKeyword;

    private View emptyView;

    private View backgroundView;

    private AttributeAdapter attributeAdapter;
    /**
     * Filter attributes of the current product type, shared by the request builder, the attribute
     * adapter and the reset and value-click handlers; their select flags and cmin/cmax values are
     * the attribute filter itself.
     */
    private List<Attribute> attributes = new ArrayList<>();
    LinearLayout headerLayout;
    private List<Attribute> selectedAttributes = new ArrayList<>();
    int unusedCount;


    private boolean firstLoad = true;//第一次加载

    String minPrice, maxPrice;//最低最高价格

    /**
     * Field names and order keywords sent as sortField and orderMethod in the list request.
     */
    private final String sortSalesField = "salenum";
    private final String sortPriceField = "cprice";
    private final String ascOrder = "asc";
    private final String descOrder = "desc";

    private final int levelOne = 1;
    private final int levelTwo = 2;
    /**
     * Request code passed to startActivityForResult for the search screen and checked again in
     * onActivityResult.
     */
    private final int searchRequest = 1;


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.aty_goods_list_2);
    }

    @Override
    protected void initViews() {
        backgroundView = findViewById(R.id.bgView);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        searchText = (TextView) findViewById(R.id.tvSearch);


        orderbyLayout = (LinearLayout) findViewById(R.id.llOrderby);
        orderbyText = (TextView) findViewById(R.id.tvOrderby);
        // Starts selected because the default sort option is the active one when the screen opens.
        orderbyText.setSelected(true);
        orderbyIcon = (ImageView) findViewById(R.id.ivOrderby);

        cateText = (TextView) findViewById(R.id.tvCate);
        priceLayout = (LinearLayout) findViewById(R.id.llPrice);
        priceText = (TextView) findViewById(R.id.tvPrice);
        priceIcon = (ImageView) findViewById(R.id.ivPrice);
        filterLayout = (LinearLayout) findViewById(R.id.llShuaixuan);
        filterText = (TextView) findViewById(R.id.tvShuaixuan);

        // Opens the cart page through AppUtils.openUrl; it does not need the network check the
        // filter bar uses.
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(context, "https://h5.shop.example/My/ShoppingcartList");
            }
        });


        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);


        productList = (RecyclerView) findViewById(R.id.recyclerview);
        DividerDecoration divider = new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        productList.addItemDecoration(divider);
        productList.scrollToPosition(0);
        // Inflated against the list's parent without attaching it, so it gets layout params while
        // the adapter decides when to show it.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, (ViewGroup) productList.getParent(), false);

        // Starts without rows; the reload at the end of initData fills it.
        productAdapter = new ProductAdapter(context, null, true);
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setLoadFailedView(R.layout.load_failed_layout);
        productAdapter.setLoadEndView(R.layout.load_end_layout);
        productList.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        productAdapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.log(">>>加载更多");
                if (!AppUtils.isNetworkConnected()) {
                    AppUtils.showToastRes(R.string.not_network);
                    productAdapter.showLoadFailed();
                    return;
                }
                previousPageIndex = pageIndex;
                pageIndex++;
                loadMode = moreMode;
                loadProducts();
            }
        });

        productAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(ItemViewHolder holder, Product model, int position) {
                if (!AppUtils.isNetworkConnected()) {
                    AppUtils.showToastRes(R.string.not_network);
                    return;
                }
                // The product id is sent as a string parameter named id to the detail page.
                int id = model.getProductId();
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + id);
                AppUtils.openUrlWithParams(context, "https://h5.shop.example/Product/Detail", map);
            }
        });

        productList.setAdapter(productAdapter);
        // Must come after the views are found, since initData writes searchText and cateText and
        // reloadProducts drives swipeRefreshLayout.
        initData();
    }

    private void initData() {
        // Intent extras: strSearch keyword, categoryName label, categoryId and pdtTypeId, both
        // defaulting to 0 when absent.
        searchKeyword = getIntent().getStringExtra("strSearch");//搜索有值
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchText.setText(searchKeyword);
        }
        String categoryName = getIntent().getStringExtra("categoryName");
        if (!TextUtils.isEmpty(categoryName)) {
            cateText.setText(categoryName);
        }

        categoryId = getIntent().getIntExtra("categoryId", 0);
        pdtTypeId = getIntent().getIntExtra("pdtTypeId", 0);


        activityHelper = new ActivityHelper(this);

        // Both popups are built before the first load, so orderbyAdapter exists by the time the
        // price-sort click uses it.
        initOrderbyPopup();
        initFilterPopup();
        reloadProducts();
    }

    @Override
    public void onRefresh() {
        AppUtils.log(">>>onRefresh");
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showToastRes(R.string.not_network);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        loadProducts();
    }

    /**
     * Picks how to fill the filter popup. If attributes were last shown for this same type, it
     * reshows the popup as it is. Type 0 shows it with the current list. Otherwise it reads the
     * cached JSON stored under "pdtTypeId_" plus the id, and fetches it when the cache is empty.
     * For example, with pdtTypeId 7 and lastPdtTypeId -1, the first open reads "pdtTypeId_7" or
     * calls loadAttributes(7); showFilterPopup then sets lastPdtTypeId to 7, so the next open
     * takes the first branch.
     */
    private void showFilter() {
        AppUtils.log("lastPdtTypeId>>>" + lastPdtTypeId);
        AppUtils.log("pdtTypeId>>>" + pdtTypeId);

        //属性已按当前类型载入，直接显示
        if (lastPdtTypeId == pdtTypeId) {
            backgroundView.setVisibility(View.VISIBLE);
            filterPopup.showAsDropDown(filterLayout, location[0], 0);
        } else {
            // Type 0 has no attributes to fetch, so the popup shows the price fields plus whatever
            // the list holds.
            if (pdtTypeId == 0) {
                showFilterPopup();
            } else {
                if (TextUtils.isEmpty(PrefsUtils.getString("pdtTypeId_" + pdtTypeId))) {
                    loadAttributes(pdtTypeId);
                } else {
                    AppUtils.log(">>>" + PrefsUtils.getString("pdtTypeId_" + pdtTypeId));

                    List<Attribute> data = JsonUtil.parseAttributes(PrefsUtils.getString("pdtTypeId_" + pdtTypeId));

                    if (data != null && data.size() > 0) {
                        AppUtils.log(">>>" + data.size());
                        // Parsed attributes are added to the shared list; a category pick empties
                        // that list and resets lastPdtTypeId, which routes the next open back to
                        // this branch.
                        attributes.addAll(data);
                    }

                    showFilterPopup();

                }
            }


        }
    }

    //从第一页重新加载
    private void reloadProducts() {
        // Shared by every filter change: remembers the current page for the error path, resets to
        // page one in refresh mode and shows the spinner before sending.
        previousPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = refreshMode;
        swipeRefreshLayout.setRefreshing(true);
        loadProducts();
    }

    //加载数据
    private void loadProducts() {
        // Builds the request body from the shared filter state. For example, page 2, category 15,
        // price sort ascending gives
        // {"pageIndex":2,"pageSize":20,"categoryId":15,"sortField":"cprice","orderMethod":"asc"}
        // plus an attrs array.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("categoryId", categoryId);

            // Prices are sent as the raw text typed in the edit boxes; an empty string leaves the
            // key out.
            if (!TextUtils.isEmpty(minPrice)) {
                jsonObject.put("PriceMin", minPrice);
            }
            if (!TextUtils.isEmpty(maxPrice)) {
                jsonObject.put("PriceMax", maxPrice);
            }
            if (!TextUtils.isEmpty(sortField)) {
                jsonObject.put("sortField", sortField);
                jsonObject.put("orderMethod", orderMethod);
            }

            //搜索关键字
            if (!TextUtils.isEmpty(searchKeyword)) {
                jsonObject.put("searchContent", searchKeyword);
            }

            // attrs gets, for each attribute with values, one entry listing its selected values
            // when any are selected. For example, attribute 5 with value A selected and B not
            // gives
            // {"attributeId":5,"inputtype":...,"attributevalueEntitys":[{"attrvalueId":...,"attrvalue":"A"}]}.
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> list = attributes.get(i).getAttributevalueEntitys();
                    // An attribute with no values is skipped entirely, so its cmin/cmax range is
                    // never sent either.
                    if (list == null || list.size() == 0) continue;
                    JSONArray childArray = new JSONArray();
                    boolean selected = false;
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).isSelect()) {
                            selected = true;
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("attrvalueId", list.get(j).getAttrvalueId());
                            itemObject.put("attrvalue", list.get(j).getAttrvalue());
                            childArray.put(itemObject);
                        }
                    }
                    if (selected) {
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("attributeId", attributes.get(i).getAttributeId());
                        itemObject.put("inputtype", attributes.get(i).getInputtype());//属性值类型
                        itemObject.put("attributevalueEntitys", childArray);
                        jsonArray.put(itemObject);
                    }

                    // Input type 0 also carries a numeric range; when either bound is above zero
                    // it adds a second entry with the same attributeId holding cmin and cmax.
                    if (attributes.get(i).getInputtype() == 0) {
                        if (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0) {
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("attributeId", attributes.get(i).getAttributeId());
                            itemObject.put("inputtype", attributes.get(i).getInputtype());//属性值类型
                            itemObject.put("cmin", attributes.get(i).getCmin());
                            itemObject.put("cmax", attributes.get(i).getCmax());
                            jsonArray.put(itemObject);

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonObject.put("attrs", jsonArray);


            AppUtils.log(">>>" + jsonObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = "https://api.shop.example/api/product/GetList";
        // A POST, carrying jsonObject as the body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.log("jsonObject>>>" + jsonObject.toString());
                        swipeRefreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(jsonObject.toString())) {
                            if (products != null) {
                                products.clear();
                                productAdapter.setData(products);
                            }
                            productAdapter.setEmptyView(emptyView);
                            return;
                        }
                        // The body is a ResultData envelope; its data payload is parsed a second
                        // time into ProductData, whose rows are the products.
                        ResultData resultData = JsonUtil.fromJson(jsonObject.toString(), ResultData.class);
                        if (resultData.isSuccess()) {

                            ProductData data = JsonUtil.fromJson(resultData.getData(), ProductData.class);
                            if (data == null) {
                                if (products != null) {
                                    products.clear();
                                }
                                productAdapter.setEmptyView(emptyView);
                                AppUtils.showToast("没有相关商品");
                                return;
                            }
                            List<Product> newList = data.getRows();
                            // More mode appends. Fewer rows than pageSize means the last page was
                            // reached; for example, 13 rows with pageSize 20 are appended and the
                            // end footer shown. An empty page shows the end footer and restores
                            // pageIndex, so a later load-more asks for the same page again.
                            if (loadMode == moreMode) {
                                if (newList != null && newList.size() != 0) {
                                    productAdapter.addData(newList);
                                    if (newList.size() < pageSize) {
                                        AppUtils.showToast("已经加载完全部商品");
                                        productAdapter.showLoadEnd();
                                    }
                                } else {
                                    productAdapter.showLoadEnd();
                                    pageIndex = previousPageIndex;
                                    AppUtils.showToast("已经加载完全部商品");
                                }
                            } else {
                                // Refresh mode replaces the rows and scrolls to the top. A first
                                // page shorter than pageSize shows the end footer at once, so the
                                // list stops asking for more.
                                products = newList;
                                if (products == null || products.size() == 0) {
                                    if (products != null) {
                                        productAdapter.clearData();
                                    }
                                    productAdapter.setEmptyView(emptyView);
                                    AppUtils.showToast("没有相关商品");
                                    return;
                                }
                                productList.scrollToPosition(0);
                                productAdapter.setData(products);
                                if (products.size() < pageSize) {
                                    productAdapter.showLoadEnd();
                                }


                            }
                        } else {
                            // A refused next page keeps the rows and the page, as a failed request does.
                            if (loadMode == moreMode) {
                                pageIndex = previousPageIndex;
                                productAdapter.showLoadFailed();
                                return;
                            }
                            // A refused first page clears the rows and shows the empty view.
                            if (products != null) {
                                products.clear();
                                productAdapter.setData(products);
                            }
                            productAdapter.setEmptyView(emptyView);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // pageIndex is put back in both modes. After a failed reload from page 4 it stays
                // 4, and the old rows remain on screen.
                pageIndex = previousPageIndex;
                if (loadMode == moreMode) {
                    productAdapter.showLoadFailed();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (volleyError == null) {
                    AppUtils.showToastRes(R.string.data_fail);
                    return;
                }

                // A missing network response, as with no connection or a timeout, is reported as a
                // network problem.
                if (volleyError.networkResponse == null) {
                    AppUtils.showToastRes(R.string.not_network);
                    return;
                }

                // 401 sends the user to login; any other status only shows the data-failure
                // message.
                if (volleyError.networkResponse.statusCode == 401) {
                    AuthRedirect.toLogin(context);
                } else {
                    AppUtils.showToastRes(R.string.data_fail);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken());
                return headers;
            }
        };
        // A reload drops a page still on its way, whose rows belong to the list being replaced.
        if (loadMode == refreshMode) MyApplication.getRequestQueue().cancelAll(this);
        // The tag lets cancelAll(this) find list requests; loadAttributes and loadCategories set
        // no tag, so a reload leaves them running.
        request.setTag(this);
        MyApplication.getRequestQueue().add(request);
    }

    //加载属性
    private void loadAttributes(int pdtTypeId) {
        if (!AppUtils.isNetworkConnected()) return;
        if (pdtTypeId == 0) {
            if (attributes != null) attributes.clear();
            showFilterPopup();
            return;
        }

        LoadingDialog.show(context);
        String strUrl = "https://api.shop.example/api/product/getattribute?pdttypeid=" + pdtTypeId;
        AppUtils.log("strUrl>>>" + strUrl);

        StringRequest request = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(data)) return;

                AppUtils.log("返回结果：" + data);
                ResultData resultData = JsonUtil.fromJson(data, ResultData.class);
                if (resultData.isSuccess()) {
                    List<Attribute> list = JsonUtil.parseAttributes(resultData.getData());
                    Gson gson = new Gson();

                    // The cache holds Gson's JSON of the data payload; showFilter reads it back
                    // with JsonUtil.parseAttributes under the same key.
                    PrefsUtils.putString("pdtTypeId_" + pdtTypeId, gson.toJson(resultData.getData()));

                    // A null or empty result keeps the previous attributes and still opens the
                    // popup.
                    if (list != null && list.size() > 0) {
                        attributes.clear();
                        attributes.addAll(list);
                        AppUtils.log(">>>>" + attributes.size());
                    }
                    showFilterPopup();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // Unlike loadProducts, a missing network response shows the data-failure message
                // here.
                if (volleyError == null || volleyError.networkResponse == null) {
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    if (volleyError.networkResponse.statusCode == 401) {
                        AuthRedirect.toLogin(context);
                    } else {
                        AppUtils.showToastRes(R.string.data_fail);
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken());
                return headers;
            }
        };
        MyApplication.getRequestQueue().add(request);
    }


    private void initOrderbyPopup() {
        // Returns early once built, so repeated calls keep the same popup and adapter.
        if (orderbyPopup != null) return;

        View view = AppUtils.inflate(context, R.layout.pop_price);
        if (orderbyPopup == null) {
            orderbyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listView = (ListView) view.findViewById(R.id.listView);

        orderbyAdapter = new OrderbyAdapter(context);
        // The three positions, 0 to 2, match the cases in orderbyItemClickListener; index 0 starts
        // selected to match the initial orderbyText.
        String[] filters = new String[]{"综合", "上架时间 ↓", "上架时间 ↑"};
        orderbyAdapter.setSelectedIndex(0);
        orderbyAdapter.setItems(filters);
        listView.setAdapter(orderbyAdapter);
        listView.setOnItemClickListener(orderbyItemClickListener);

        // Focusable, outside-touchable and a background drawable together let a tap outside close
        // the popup, which runs the dismiss listener.
        orderbyPopup.setFocusable(true);
        orderbyPopup.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        orderbyPopup.setBackgroundDrawable(dw);
        orderbyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes what the sort click set: hides the dimming view and unselects the arrow
                // icon.
                backgroundView.setVisibility(View.GONE);
                orderbyIcon.setSelected(false);
            }
        });

    }

    private void initFilterPopup() {
        // Built once from initData. The full-screen popup holds the attribute list, whose header
        // view carries the two price boxes.
        View view = AppUtils.inflate(context, R.layout.shaixuan_popwin);
        View headerView = AppUtils.inflate(context, R.layout.shaixuan_head);


        if (filterPopup == null) {
            filterPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Height is the full screen height from ScreenUtil, so the popup covers the list below the
        // filter bar.
        filterPopup.setHeight(ScreenUtil.screenHeight);
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        filterPopup.setBackgroundDrawable(dw);

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundView.setVisibility(View.GONE);
            }
        });

        minPriceEdit = (EditText) headerView.findViewById(R.id.etMinPrice);
        maxPriceEdit = (EditText) headerView.findViewById(R.id.etMaxPrice);

        view.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the typed and applied prices, every attribute's range and every
                // value's select flag, then reloads with the popup still open.
                minPriceEdit.setText("");
                maxPriceEdit.setText("");
                minPrice = "";
                maxPrice = "";

                for (int i = 0; i < attributes.size(); i++) {
                    attributes.get(i).setCmax(0);
                    attributes.get(i).setCmin(0);
                    if (attributes.get(i).getAttributevalueEntitys() != null) {
                        for (int j = 0; j < attributes.get(i).getAttributevalueEntitys().size(); j++) {
                            attributes.get(i).getAttributevalueEntitys().get(j).setSelect(false);
                        }
                    }
                }
                attributeAdapter.setData(attributes);
                reloadProducts();
            }
        });
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prices are taken as typed, with no checks here; closing before the reload hides
                // the dimming view through the dismiss listener.
                minPrice = minPriceEdit.getText().toString();
                maxPrice = maxPriceEdit.getText().toString();
                filterPopup.dismiss();
                reloadProducts();
            }
        });


        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The header is added before the adapter is set, so the price boxes scroll with the
        // attribute rows.
        listView.addHeaderView(headerView);


        attributeAdapter = new AttributeAdapter(context, new AttributeItemEvents.AttributeClickListener() {

            @Override
            public void onValueClick(int parentIndex, int childIndex) {
                if (attributes.size() <= parentIndex || attributes.size() == 0 || attributes.get(parentIndex).getAttributevalueEntitys().size() == 0)
                    return;
                if (attributes.get(parentIndex).getAttributevalueEntitys().get(childIndex).isSelect()) {
                    attributes.get(parentIndex).getAttributevalueEntitys().get(childIndex).setSelect(false);
                } else {
                    attributes.get(parentIndex).getAttributevalueEntitys().get(childIndex).setSelect(true);
                }
                attributeAdapter.setData(attributes);
                reloadProducts();
            }
        });

        // The adapter gets the same attributes list that loadProducts reads, so later changes to
        // it appear on the next setData.
        attributeAdapter.setData(attributes);
        listView.setAdapter(attributeAdapter);
    }


    /**
     * Called only after categories load. Level-one clicks change the highlighted row and show its
     * children. A level-two click applies that category, resets the price and attribute filters,
     * closes the popup and reloads.
     */
    private void initCatePopup() {
        View view = AppUtils.inflate(context, R.layout.pop_cate_1);
        if (catePopup == null) {
            catePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        catePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundView.setVisibility(View.GONE);
            }
        });

        catePopup.setHeight(ScreenUtil.screenHeight);
        catePopup.setFocusable(true);
        catePopup.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        catePopup.setBackgroundDrawable(dw);

        RecyclerView rvLevel1 = (RecyclerView) view.findViewById(R.id.cateLevel1);
        DividerDecoration decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        rvLevel1.addItemDecoration(decoration);
        rvLevel1.setLayoutManager(new LinearLayoutManager(context));
        categoryAdapter = new CategoryLevel1Adapter(context, categories, 0, 0);
        categoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ItemViewHolder holder, Category model, int position) {
                // A click on the already selected row is ignored; clearing cateLevel2Index lets
                // any child click in the new column apply.
                if (position == cateLevel1Index) return;
                cateLevel1Index = position;
                cateLevel2Index = -1;
                categoryAdapter.setSelectedPosition(position);
                subCategoryAdapter.clearData();
                subCategoryAdapter.setData(categories.get(position).getChildren());
            }
        });
        rvLevel1.setAdapter(categoryAdapter);


        RecyclerView rvLevel2 = (RecyclerView) view.findViewById(R.id.cateLevel2);

        decoration = new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0);
        rvLevel2.addItemDecoration(decoration);
        subCategoryAdapter = new CategoryLevel2Adapter(context);
        subCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ItemViewHolder holder, Category model, int position) {
                if (position == cateLevel2Index) return;
                cateLevel2Index = position;

                String cateName = "";
                // The first child row is labelled in the bar with its parent's name, while
                // categoryId still comes from that child model.
                if (position != 0) {
                    cateName = model.getCategoryName();
                } else {
                    if (cateLevel1Index >= 0) {
                        cateName = categories.get(cateLevel1Index).getCategoryName();
                    }
                }
                cateText.setText("" + cateName);

                categoryId = model.getCategoryId();
                pdtTypeId = model.getPdtTypeId();
                // Forcing -1 makes the next showFilter reload attributes even when the new
                // category has the same product type, since the list is emptied just below.
                lastPdtTypeId = -1;

                minPrice = "";
                maxPrice = "";

                if (attributes != null) {
                    attributes.clear();
                }

                catePopup.dismiss();
                reloadProducts();
            }
        });
        rvLevel2.setLayoutManager(new LinearLayoutManager(context));
        rvLevel2.setAdapter(subCategoryAdapter);

        // After 100 ms, preselects the top-level row whose id equals categoryId and shows its
        // children; a categoryId that only matches a child leaves nothing preselected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (categoryId > 0 && categories != null && categories.size() > 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categoryId == categories.get(i).getCategoryId()) {
                            cateLevel1Index = i;
                            cateLevel2Index = 0;
                            categoryAdapter.setSelectedPosition(cateLevel1Index);
                            subCategoryAdapter.setData(categories.get(cateLevel1Index).getChildren());
                        }
                    }
                }

            }
        }, 100);


        // location still holds the coordinates of the tvCate click that started loadCategories,
        // unless another click has replaced them since.
        backgroundView.setVisibility(View.VISIBLE);
        catePopup.showAsDropDown(cateText, location[0], 0);


    }


    /**
     * -1 means no row is chosen in that column yet.
     */
    private int cateLevel1Index = -1, cateLevel2Index = -1;

    @Override
    public void onClick(final View v) {
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        location = new int[2];
        v.getLocationOnScreen(location);


        switch (v.getId()) {
            case R.id.llOrderby:
                orderbyIcon.setSelected(true);
                if (orderbyPopup == null) {
                    initOrderbyPopup();
                }
                backgroundView.setVisibility(View.VISIBLE);
                orderbyPopup.showAsDropDown(orderbyLayout, location[0], 0);
                break;

            case R.id.llPrice:
                //价格排序
                orderbyIcon.setImageResource(R.drawable.down_up_shuaixuan);
                orderbyText.setText("综合");
                orderbyIndex = -1;
                orderbyAdapter.setSelectedIndex(orderbyIndex);
                swipeRefreshLayout.setRefreshing(true);
                // The first price click sorts cprice ascending; each later click flips it, for
                // example asc, then desc, then asc.
                if (!TextUtils.isEmpty(sortField) && sortField.equals(sortPriceField)) {
                    if (descOrder.equals(orderMethod)) {
                        orderMethod = ascOrder;
                        priceIcon.setImageResource(R.drawable.icon_jts);
                    } else {
                        orderMethod = descOrder;
                        priceIcon.setImageResource(R.drawable.icon_jtx);
                    }

                } else {
                    orderbyText.setSelected(false);
                    priceText.setSelected(true);
                    sortField = sortPriceField;
                    orderMethod = ascOrder;
                    priceIcon.setImageResource(R.drawable.icon_jts);
                }
                reloadProducts();
                break;
            case R.id.tvCate:
                //分类

                if (categories == null) {
                    loadCategories();
                }

                if (catePopup != null) {
                    backgroundView.setVisibility(View.VISIBLE);
                    catePopup.showAsDropDown(cateText, location[0], 0);
                }

                break;
            case R.id.llShuaixuan:
                //筛选

                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> list = attributes.get(i).getAttributevalueEntitys();
                    if (list == null || list.size() == 0) continue;
                    if (attributes.get(i).getInputtype() == 0) {
                        if (attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0) {
                            AppUtils.log(">>>attributeId" + attributes.get(i).getAttributeId());
                            AppUtils.log(">>>cmin" + attributes.get(i).getCmin());
                        }
                    }
                }

                showFilter();
                break;
            case R.id.llSearch:
                // The flag extra of 1 is passed as is to SearchActivity; the keyword returns
                // through onActivityResult.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("flag", 1);
                // searchRequest is matched in onActivityResult.
                startActivityForResult(intent, searchRequest);
                break;
        }
    }

    /**
     * Refills the price boxes from the applied values, so text typed without pressing OK is
     * dropped when this path runs. It then records the type of the attributes just shown, or -1
     * for type 0, which showFilter compares next time.
     */
    private void showFilterPopup() {

        if (!TextUtils.isEmpty(minPrice)) {
            minPriceEdit.setText(minPrice);
        } else {
            minPriceEdit.setText("");
        }
        if (!TextUtils.isEmpty(maxPrice)) {
            maxPriceEdit.setText(maxPrice);
        } else {
            maxPriceEdit.setText("");
        }

        selectedAttributes.clear();
        attributeAdapter.setData(attributes);

        backgroundView.setVisibility(View.VISIBLE);
        filterPopup.showAsDropDown(filterLayout, location[0], 0);

        //记录已载入属性所属的类型
        if (pdtTypeId == 0) {
            lastPdtTypeId = -1;
        } else {
            lastPdtTypeId = pdtTypeId;
        }

    }

    //排序选择
    private AdapterView.OnItemClickListener orderbyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            priceIcon.setImageResource(R.drawable.icon_jtsx);
            orderbyIcon.setImageResource(R.drawable.down_up_selector);
            orderbyText.setSelected(true);
            priceText.setSelected(false);
            cateText.setSelected(false);
            if (orderbyPopup.isShowing())
                orderbyPopup.dismiss();
            if (orderbyIndex == position) return;
            orderbyIndex = position;
            orderbyAdapter.setSelectedIndex(position);
            switch (position) {
                case 0:
                    orderbyText.setText("综合");
                    orderMethod = "";
                    sortField = "";
                    break;
                case 1:
                    orderbyText.setText("上架时间 ↓");
                    orderMethod = descOrder;
                    sortField = "createtime";
                    break;
                case 2:
                    orderbyText.setText("上架时间 ↑");
                    orderMethod = ascOrder;
                    sortField = "createtime";
                    break;
                default:
                    break;
            }
            reloadProducts();
        }
    };

    @Override
    protected void bindListeners() {
        cateText.setOnClickListener(this);
        orderbyLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    //加载产品分类
    private void loadCategories() {
        LoadingDialog.show(context);
        StringRequest request = new StringRequest("https://api.shop.example/api/product/getnewcatelist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppUtils.log(">>>成功...." + response);
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            ResultData resultData = JsonUtil.fromJson(response, ResultData.class);
                            if (resultData.isSuccess()) {
                                Gson gson = new Gson();
                                // The payload is turned back into JSON with Gson before
                                // JsonUtil.parseCategories reads it.
                                categories = JsonUtil.parseCategories(gson.toJson(resultData.getData()));
                                if (categories != null && categories.size() > 0) {
                                    initCatePopup();

                                    PrefsUtils.putString("categories", gson.toJson(categories));
                                    AppUtils.log(">>>" + gson.toJson(categories));
                                    // Only the day of the month, 1 to 31, is stored, not a full
                                    // date.
                                    PrefsUtils.putInt("categories_time", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                                } else {
                                    AppUtils.showToast("暂无分类");
                                }
                            } else {
                                AppUtils.showToast(resultData.getMessage());
                            }
                        } else {
                            AppUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                AppUtils.showToast("获取分类失败");
                // The failure toast always shows; a 401 also sends the user to login.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    AuthRedirect.toLogin(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken());
                return headers;
            }
        };
        MyApplication.getRequestQueue().add(request);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: searchRequest from the search click, result code 1 from
        // SearchActivity. An empty keyword still reloads, now without searchContent.
        if (1 == resultCode && requestCode == searchRequest) {
            searchKeyword = data.getStringExtra("strSearch");
            if (!TextUtils.isEmpty(searchKeyword)) {
                searchText.setText(searchKeyword);
            } else {
                searchText.setText("");
            }
            reloadProducts();
        }
    }
}
