/*
 * Shows a paged product list with pull-to-refresh. It is narrowed by category, sort order, price
 * range, search keyword and per-product-type attribute values, which the user picks in three
 * drop-down popups under a header row. A changed criterion goes through refreshList or an
 * equivalent step that resets to page 1 and calls requestProductList, while reaching the list end
 * triggers load-more, which advances pageIndex and appends rows. pageIndex, lastPageIndex and
 * loadMode tie each response to the request that produced it, and the attributes list is both the
 * filter popup's data and the source of the request's attribute filters. loadData must build the
 * sort and filter popups before header taps use them.
 */
package com.ralmerex.fragment;

import android.graphics.drawable.ColorDrawable;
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
import com.android.volley.NetworkResponse;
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
import com.ralmerex.config.AppUtils;
import com.ralmerex.config.AuthRedirect;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.config.ScreenUtil;
import com.ralmerex.config.SearchListener;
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
import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.example.online.BaseFragment;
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
 * Description:  商品列表界面
 */
public class GoodsFragment extends  BaseFragment  implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, SearchListener, AuthRedirect.LoginListener {
    VpSwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    LinearLayout topLayout;
    /**
     * Dimming overlay made visible whenever a popup opens; each popup's dismiss listener hides it
     * again.
     */
    View dimView;
    LinearLayout extraLayout;

    LinearLayout searchLayout;
    TextView searchText;

    LinearLayout orderLayout;
    TextView orderText;
    ImageView orderArrow;

    TextView cateText;

    TextView priceText;
    LinearLayout priceLayout;
    ImageView priceArrow;

    LinearLayout filterLayout;
    TextView filterText;


    private View placeholderView;
    private View emptyView;
    /**
     * Page number in effect before the latest request, restored when that request fails or a
     * load-more page comes back empty, so the next load-more asks for the same page again.
     * Example: with page 3 shown, load-more sets this to 3 and pageIndex to 4; on an error
     * pageIndex returns to 3 and the retry requests 4 again.
     */
    private int lastPageIndex;
    /**
     * 1-based page number sent as pageIndex in the list request.
     */
    private int pageIndex = 1;
    /**
     * Rows requested per page; a page that returns fewer rows than this is treated as the last
     * one.
     */
    private int pageSize = 20;
    /**
     * Set just before each list request to modeRefresh or modeLoadMore; the response and error
     * handlers read it to decide between replacing and appending rows. It is a single field, so it
     * reflects the most recent request.
     */
    private int loadMode;
    /**
     * The two negative sentinels are only compared with loadMode, never sent to the server.
     */
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;

    private ProductAdapter productAdapter;
    private AttributeAdapter attributeAdapter;

    /**
     * Rows of the latest first page, handed to the adapter with setData. Rows from load-more go to
     * the adapter through addData and are not appended here by this class.
     */
    private List<Product> products;
    /**
     * Attributes of the current product type, with each value's selection flag and, for input type
     * 0, a cmin/cmax range. The filter popup displays this list and requestProductList turns its
     * selections into the attrs array.
     */
    private List<Attribute> attributes = new ArrayList<>();


    private List<Attribute> attributesCache = new ArrayList<>();
    private boolean firstLoad = true;

    private PopupWindow orderWindow;
    private PopupWindow filterWindow;
    private PopupWindow cateWindow;

    private final String salesSortKey = "salenum";
    private final String priceSortKey = "cprice";
    private final String ascOrder = "asc";
    private final String descOrder = "desc";

    /**
     * sortField and sortOrder are sent as sortField and orderMethod only when sortField is
     * non-empty; the default sort row sets both to empty, so no sort keys are sent.
     */
    private String sortField;
    private String sortOrder;

    /**
     * Row selected in the sort popup; starts at 0 to match the adapter's initial selection and
     * becomes -1 after a price sort, so any sort row tapped afterwards counts as a change.
     */
    private int selectedSortIndex;
    /**
     * Product type whose attributes the filter popup last showed; -1 means none, which makes
     * openFilter rebuild the list before showing.
     */
    private int selectedPdtTypeId = -1;
    EditText minPriceEdit;
    EditText maxPriceEdit;
    /**
     * Category id sent with every list request; 0 until a second-level category is picked.
     */
    private int categoryId;
    /**
     * Product type of the picked category; 0 means the category has no attributes to filter by.
     */
    private int pdtTypeId;

    private String searchKeyword;
    /**
     * minPrice and maxPrice hold the box text captured when the filter popup's OK button is
     * pressed, not while typing; each is sent only when non-empty.
     */
    String minPrice;
    String maxPrice;

    /**
     * Screen position of the last tapped header view, filled in by onClick; its x value is passed
     * as the horizontal offset of every popup shown.
     */
    private int[] anchorLocation;

    /**
     * Top-level categories with their children; null until the first successful category load, and
     * onClick uses that null to decide whether to load them.
     */
    private List<Category> categories;
    private List<Category> allCategories = new ArrayList<Category>();
    private CategoryLevel1Adapter categoryLevel1Adapter;
    private CategoryLevel2Adapter categoryLevel2Adapter;

    private OrderbyAdapter sortAdapter;
    private BaseListAdapter listAdapter;

    int extraIndex;
    private int extraCount;

    @Override
    protected View createView() {
        View view = AppUtils.inflate(R.layout.fragment_goods);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        dimView = view.findViewById(R.id.bgView);

        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        searchText = (TextView) view.findViewById(R.id.tvSearch);
        orderLayout = (LinearLayout) view.findViewById(R.id.llOrderby);
        orderText = (TextView) view.findViewById(R.id.tvOrderby);
        // Marks the sort tab as the active one by default, before any sort or price choice.
        orderText.setSelected(true);
        orderArrow = (ImageView) view.findViewById(R.id.ivOrderby);

        cateText = (TextView) view.findViewById(R.id.tvCate);

        priceText = (TextView) view.findViewById(R.id.tvPrice);
        priceLayout = (LinearLayout) view.findViewById(R.id.llPrice);
        priceArrow = (ImageView) view.findViewById(R.id.ivPrice);

        filterLayout = (LinearLayout) view.findViewById(R.id.llShuaixuan);
        filterText = (TextView) view.findViewById(R.id.tvShuaixuan);


        topLayout = (LinearLayout) view.findViewById(R.id.llTop);
        topLayout.setVisibility(View.VISIBLE);
        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        // Pull-to-refresh calls onRefresh on this fragment.
        swipeLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        //分割线和item之间的间距
        DividerDecoration divider = new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(divider);

        recyclerView.scrollToPosition(0);

        // Inflated with the list's parent for layout parameters but not attached; it is only
        // handed to the adapter when a response yields no rows.
        emptyView = LayoutInflater.from(context).inflate(R.layout.goods_empty, (ViewGroup) recyclerView.getParent(), false);
        productAdapter = new ProductAdapter(context, null, true);
        productAdapter.setLoadingView(R.layout.load_loading_layout);
        productAdapter.setLoadFailedView(R.layout.load_failed_layout);
        productAdapter.setLoadEndView(R.layout.load_end_layout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fired by the adapter when the list end is reached or a failed footer is tapped. Offline,
        // the page counters are left alone and the failed footer is shown so the user can retry.
        productAdapter.setOnLoadMoreListener(new BaseRecyclerAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isReload) {
                AppUtils.log(">>>加载更多");
                if (AppUtils.isNetworkConnected()) {
                    // The current page is remembered first so the error handler or an empty page
                    // can roll pageIndex back.
                    lastPageIndex = pageIndex;
                    pageIndex++;
                    loadMode = modeLoadMore;
                    requestProductList();
                } else {
                    AppUtils.showToastRes(R.string.not_network);
                    productAdapter.showLoadFailed();
                }
            }
        });

        // Opens the product detail web page with the product's id as the id parameter; offline it
        // only shows a toast.
        productAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Product model, int position) {
                if (AppUtils.isNetworkConnected()) {
                    int productId = model.getProductId();
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("id", "" + productId);
                    AppUtils.openUrlWithParams(context, "https://h5.store.example/Product/Detail", params);
                }else{
                    AppUtils.showToastRes(R.string.not_network);
                }
            }
        });

        recyclerView.setAdapter(productAdapter);

        // Runs after all header views are found, since it attaches this fragment to them.
        bindClickListeners();
    }


    @Override
    protected void loadData() {
        // The loading state ends through showContent, either in the list request's response and
        // error handlers or right below when offline.
        showLoading();
        // The popups are built either way (that sends no request). Without a network the first
        // page is not loaded here, and the list stays empty until a pull-to-refresh.
        initPopups();
        if(AppUtils.isNetworkConnected()) {
            refreshList();
        }else{
            AppUtils.showToastRes(R.string.not_network);
            showContent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        AppUtils.log(">>>onRefresh");

        if(AppUtils.isNetworkConnected()) {
            lastPageIndex = pageIndex;
            pageIndex = 1;
            loadMode = modeRefresh;
            requestProductList();
        }else{
            AppUtils.showToastRes(R.string.not_network);
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Decides how the filter popup gets its attribute list. When the type shown last equals the
     * current one, the popup reopens with its selections intact; type 0 opens it with the current
     * list; otherwise the list comes from the preference cache for that type or from the network.
     */
    private void openFilter() {
        AppUtils.log("selectedPdtTypeId>>>"+selectedPdtTypeId);
        AppUtils.log("pdtTypeId>>>"+pdtTypeId);
        // Example: after picking a category with type 7, selectedPdtTypeId is -1, so the first
        // filter tap loads type 7; showFilterWindow then stores 7 and later taps take this branch.
        if(selectedPdtTypeId == pdtTypeId){
            dimView.setVisibility(View.VISIBLE);
            filterWindow.showAsDropDown(filterLayout, anchorLocation[0], 0);
        }else {
            if (pdtTypeId == 0) {
                showFilterWindow();
            } else {
                // Cache key is "pdtTypeId_" followed by the type id, the same key loadAttributes
                // writes after a successful load.
                if (TextUtils.isEmpty(PrefsUtils.getString("pdtTypeId_" + pdtTypeId))) {
                    loadAttributes(pdtTypeId);
                } else {
                    AppUtils.log(">>>"+PrefsUtils.getString("pdtTypeId_" + pdtTypeId));
                    List<Attribute> attributeList = JsonUtil.parseAttributes(PrefsUtils.getString("pdtTypeId_" + pdtTypeId));
                    if (attributeList != null && attributeList.size() > 0) {
                        AppUtils.log(">>>"+attributeList.size());
                        // Appended rather than replacing; the category pick that set this
                        // pdtTypeId also cleared attributes, so the cached attributes become the
                        // list's content.
                        attributes.addAll(attributeList);
                    }
                    showFilterWindow();
                }
            }
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshList(){
        // Example: with page 3 shown, a refresh sets lastPageIndex to 3 and pageIndex to 1; if it
        // fails, the error handler restores 3, so the next load-more still asks for page 4.
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = modeRefresh;
        swipeLayout.setRefreshing(true);
        requestProductList();
    }




    /**
     * 请求产品列表数据
     */
    private void requestProductList(){
        // With no criteria set, the body is pageIndex 1, pageSize 20, categoryId 0 and an empty
        // attrs array; prices, sort and keyword are added only when non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex",pageIndex);
            jsonObject.put("pageSize",pageSize);
            jsonObject.put("categoryId",categoryId);

            if(!TextUtils.isEmpty(minPrice)){
                jsonObject.put("PriceMin",minPrice);
            }
            if(!TextUtils.isEmpty(maxPrice)){
                jsonObject.put("PriceMax",maxPrice);
            }
            if(!TextUtils.isEmpty(sortField)) {
                jsonObject.put("sortField", sortField);
                jsonObject.put("orderMethod", sortOrder);
            }
            if(!TextUtils.isEmpty(searchKeyword)) {
                jsonObject.put("searchContent", searchKeyword);
            }
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < attributes.size(); i++) {
                    List<AttributeValue> attributeValues = attributes.get(i).getAttributevalueEntitys();
                    // An attribute with no value list is skipped entirely, including the cmin/cmax
                    // range check further down.
                    if (attributeValues == null || attributeValues.size() == 0) {
                        continue;
                    }
                    // Only selected values are listed, and an attribute goes into attrs only when
                    // at least one of its values is selected.
                    boolean hasSelectedValue = false;
                    JSONArray jsonArrayValues = new JSONArray();
                    for (int j = 0; j < attributeValues.size(); j++) {
                        if (attributeValues.get(j).isSelect()) {
                            hasSelectedValue = true;
                            JSONObject value = new JSONObject();
                            value.put("attrvalueId", attributeValues.get(j).getAttrvalueId());
                            value.put("attrvalue", attributeValues.get(j).getAttrvalue());
                            jsonArrayValues.put(value);
                        }
                    }
                    if (hasSelectedValue) {
                        JSONObject attribute = new JSONObject();
                        attribute.put("attributeId", attributes.get(i).getAttributeId());
                        attribute.put("inputtype", attributes.get(i).getInputtype());
                        attribute.put("attributevalueEntitys", jsonArrayValues);
                        jsonArray.put(attribute);
                    }

                    // An input-type-0 attribute with a range adds a second entry for the same
                    // attributeId carrying cmin and cmax. Example: cmin 0 and cmax 0 adds nothing;
                    // cmin 10 and cmax 0 adds an entry.
                    if(attributes.get(i).getInputtype() == 0){
                        if(attributes.get(i).getCmin() > 0 || attributes.get(i).getCmax() > 0){
                            JSONObject attribute = new JSONObject();
                            attribute.put("attributeId", attributes.get(i).getAttributeId());
                            attribute.put("inputtype", attributes.get(i).getInputtype());
                            attribute.put("cmin", attributes.get(i).getCmin());
                            attribute.put("cmax", attributes.get(i).getCmax());
                            jsonArray.put(attribute);
                        }
                    }



                }
            } catch (JSONException e) {
                // A failure while building attributes ends the loop early; entries built so far
                // are still sent as attrs.
                e.printStackTrace();
            }
            jsonObject.put("attrs", jsonArray);
            AppUtils.log(">>>"+jsonObject.toString());
        } catch (JSONException e) {
            // A failure here leaves the body with the keys put before it, and the request is still
            // sent.
            e.printStackTrace();
        }


        // POSTs the body as JSON; the Authorization header is built from the stored token each
        // time Volley asks for headers.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.store.example/api/product/GetList",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        AppUtils.log("jsonObject>>>"+ jsonObject.toString());
                        // The loading state and the spinner end on every response, whatever its
                        // content.
                        showContent();
                        swipeLayout.setRefreshing(false);
                        if(!TextUtils.isEmpty(jsonObject.toString())){
                            ResultData resultData = JsonUtil.fromJson(jsonObject.toString(),ResultData.class);
                            if(resultData.isSuccess()) {
                                // A null data object keeps the previous first-page rows in the
                                // adapter and hands it the empty view.
                                ProductData data = JsonUtil.fromJson(resultData.getData(),ProductData.class);
                                if(data == null){
                                    productAdapter.setData(products);
                                    productAdapter.setEmptyView(emptyView);
                                    return;
                                }
                                if(data.getTotal() <= 0){
                                    // Nothing matches: the shown rows go, so the empty view shows.
                                    productAdapter.clearData();
                                    productAdapter.setEmptyView(emptyView);
                                    // No later page exists, so the load-more footer is hidden.
                                    productAdapter.hideLoadMore();
                                }else{
                                    List<Product> list = data.getRows();
                                    // Load-more appends the page to the rows shown. Example:
                                    // pageSize 20 and page 3 returning 7 rows appends 7, shows the
                                    // end footer and a toast.
                                    if(loadMode == modeLoadMore){
                                        if(list != null && list.size() != 0){
                                            productAdapter.addData(list);
                                            if(list.size() < pageSize){
                                                AppUtils.showToast("已经加载完全部商品");
                                                productAdapter.showLoadEnd();
                                            }
                                        }else{
                                            // An empty page means the previous page was the last;
                                            // pageIndex is rolled back so it points at the last
                                            // page that had rows.
                                            productAdapter.showLoadEnd();
                                            pageIndex = lastPageIndex;
                                            AppUtils.showToast("已经加载完全部商品");
                                        }
                                    }else{
                                        // A refresh replaces the rows with the new first page.
                                        products = list;
                                        if(products == null || products.size() == 0){
                                            productAdapter.setEmptyView(emptyView);
                                        }else{
                                            // Jumps to the top so the new first page is shown from
                                            // its start rather than at the old scroll position.
                                            recyclerView.scrollToPosition(0);
                                            productAdapter.setData(products);
                                            // Example: a first page of 12 rows with pageSize 20
                                            // shows the end footer at once, so no load-more is
                                            // asked for.
                                            if(products.size() < pageSize){
                                                productAdapter.showLoadEnd();
                                            }
                                        }
                                    }
                                }
                            }else{
                                // A refused next page keeps the rows and the page, as a failed
                                // request does.
                                if(loadMode == modeLoadMore){
                                    pageIndex = lastPageIndex;
                                    productAdapter.showLoadFailed();
                                    return;
                                }
                                // Otherwise the current rows are cleared so stale products are not
                                // shown with the empty view.
                                if(products != null){
                                    products.clear();
                                    productAdapter.setData(products);
                                }
                                productAdapter.setEmptyView(emptyView);
                            }
                        }else{
                            // Branch for an empty response body: clears the shown rows and hands
                            // the adapter the empty view, like a refused refresh.
                            if(products != null){
                                products.clear();
                                productAdapter.setData(products);
                            }
                            productAdapter.setEmptyView(emptyView);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Either failure mode rolls pageIndex back to the page in effect before
                        // the request.
                        showContent();
                        pageIndex = lastPageIndex;
                        // Load-more shows the failed footer, which the user can tap to retry; a
                        // refresh only stops the spinner.
                        if(loadMode == modeLoadMore){
                            productAdapter.showLoadFailed();
                        }else{
                            swipeLayout.setRefreshing(false);
                        }
                        if (volleyError == null){
                            AppUtils.showToastRes(R.string.data_fail);
                        }else if(volleyError.networkResponse == null){
                            AppUtils.showToastRes(R.string.not_network);
                        }else{
                            NetworkResponse response = volleyError.networkResponse;
                            // 401 goes through AuthRedirect with this fragment as its
                            // LoginListener, which leads to onLoginStateChanged.
                            if(response.statusCode  == 401){
                                new AuthRedirect(GoodsFragment.this).refreshToken(context);
                            }else{
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        }
                    }
                }
        ){
             @Override
             public Map<String, String> getHeaders() throws AuthFailureError {
                 // Same bearer header as the other requests in this class, read from the token
                 // store at send time.
                 Map<String, String> headers = new HashMap<String, String>();
                 headers.put("Authorization","Bearer "+ PrefsUtils.getToken());
                 return headers;
             }
         };
        // A reload drops a page still on its way, whose rows belong to the list being replaced.
        if(loadMode == modeRefresh) MyApplication.getRequestQueue().cancelAll(this);
        // The fragment is the tag, so cancelAll(this) matches only these list requests; the
        // attribute and category requests are queued without a tag and are not cancelled by a
        // reload.
        jsonObjectRequest.setTag(this);
        MyApplication.getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Fetches the attribute list for a product type and opens the filter popup with it. Offline it
     * returns without a toast, so the filter tap does nothing.
     */
    private void loadAttributes(int pdtTypeId){
        if(!AppUtils.isNetworkConnected()){
            return;
        }
        // Type 0 has no attributes: the list is emptied and the popup shown without a request.
        if(pdtTypeId == 0){
            if(attributes != null){
                attributes.clear();
            }
            showFilterWindow();
            return;
        }

        // The dialog is dismissed in both the response and the error handler.
        LoadingDialog.show(context);

        String strUrl = "https://api.store.example/api/product/getattribute?pdttypeid="+pdtTypeId;
        AppUtils.log("strUrl>>>"+strUrl);
        StringRequest request = new StringRequest(
                Request.Method.GET,
                strUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if(!TextUtils.isEmpty(response)){
                            AppUtils.log("返回结果："+response);
                            ResultData resultData = JsonUtil.fromJson(response,ResultData.class);
                            // On success the data is stored under the cache key openFilter checks,
                            // so the next pick of the same type skips this request. An empty
                            // attribute list leaves attributes as they were, but the popup still
                            // opens. A refused result opens nothing.
                            if(resultData.isSuccess()){
                                List<Attribute> attributeList = JsonUtil.parseAttributes(resultData.getData());
                                Gson gson = new Gson();
                                PrefsUtils.putString("pdtTypeId_" + pdtTypeId, gson.toJson(resultData.getData()));
                                if(attributeList != null && attributeList.size() > 0){
                                    attributes.clear();
                                    attributes.addAll(attributeList);
                                    AppUtils.log(">>>>" + attributes.size());
                                }
                                showFilterWindow();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                        if (volleyError == null || volleyError.networkResponse == null){
                            AppUtils.showToastRes(R.string.data_fail);
                        }else{
                            NetworkResponse response = volleyError.networkResponse;
                            // A 401 here goes straight to the sign-in screen, while a 401 on the
                            // list request first tries AuthRedirect's token renewal.
                            if(response.statusCode  == 401){
                                AuthRedirect.toLogin(context);
                            }else{
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        }
                    }
                })
         {
             @Override
             public Map<String, String> getHeaders() throws AuthFailureError {
                 Map<String, String> headers = new HashMap<String, String>();
                 headers.put("Authorization","Bearer "+ PrefsUtils.getToken());
                 return headers;
             }
         };

        MyApplication.getRequestQueue().add(request);


    }

    /**
     * 初始化排序弹框
     */
    private void initOrderPopup(){
        if(orderWindow != null){
            return;
        }
        View popView = AppUtils.inflate(context, R.layout.pop_price);
        if (orderWindow == null) {
            orderWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ListView listView = (ListView) popView.findViewById(R.id.listView);

        sortAdapter = new OrderbyAdapter(context);
        // Row 0 sends no sort keys, row 1 sorts by createtime descending, row 2 by createtime
        // ascending; the positions must match the switch in itemClickListener.
        String data[] = {"综合", "上架时间 ↓","上架时间 ↑"};
        sortAdapter.setSelectedIndex(0);
        sortAdapter.setItems(data);
        listView.setAdapter(sortAdapter);

        listView.setOnItemClickListener(itemClickListener);

        orderWindow.setFocusable(true);
        orderWindow.setOutsideTouchable(true);
        //透明背景
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        orderWindow.setBackgroundDrawable(dw);
        // Closing the popup by any means clears the dim overlay and the arrow's selected state set
        // in onClick.
        orderWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dimView.setVisibility(View.GONE);
                orderArrow.setSelected(false);
            }
        });
    }


    /**
     * Handles taps in the sort popup. The header is switched back to the sort tab and the popup
     * closed before the same-row check, so reopening and tapping the current row only restores the
     * header look.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            priceArrow.setImageResource(R.drawable.icon_jtsx);
            orderArrow.setImageResource(R.drawable.down_up_selector);
            orderText.setSelected(true);
            priceText.setSelected(false);
            cateText.setSelected(false);

            if (orderWindow.isShowing()) {
                orderWindow.dismiss();
            }
            // Tapping the row already selected sends no request. Because a price sort sets
            // selectedSortIndex to -1, tapping row 0 afterwards does reload.
            if(selectedSortIndex == position ){
                return;
            }
            selectedSortIndex = position;
            sortAdapter.setSelectedIndex(selectedSortIndex);
            switch (position) {
                case 0:
                    orderText.setText("综合");
                    sortOrder = "";
                    sortField = "";
                    break;
                // Example: row 1 makes the request carry sortField createtime and orderMethod
                // desc.
                case 1:
                    //新品
                    orderText.setText("上架时间 ↓");
                    sortOrder = descOrder;
                    sortField = "createtime";
                    break;
                case 2:
                    orderText.setText("上架时间 ↑");
                    sortOrder = ascOrder;
                    sortField = "createtime";
                    break;
            }
            refreshList();
        }
    };

    /**
     * Builds the filter popup: a screen-high window whose list has the price boxes as its header
     * row and one row per attribute below.
     */
    private void initFilterPopup(){
        View popView = AppUtils.inflate(context, R.layout.shaixuan_popwin);
        View headView = AppUtils.inflate(context, R.layout.shaixuan_head);
        if (filterWindow == null) {
            filterWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        filterWindow.setHeight(ScreenUtil.screenHeight);
        filterWindow.setFocusable(true);
        filterWindow.setOutsideTouchable(true);

        //透明背景
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        filterWindow.setBackgroundDrawable(dw);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dimView.setVisibility(View.GONE);

            }
        });
        minPriceEdit = (EditText) headView.findViewById(R.id.etMinPrice);
        maxPriceEdit = (EditText) headView.findViewById(R.id.etMaxPrice);

        // Reset clears the price boxes, confirmed prices, each attribute's range and every value
        // selection, then reloads with the popup left open.
        popView.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minPriceEdit.setText("");

                maxPriceEdit.setText("");

                minPrice = "";

                maxPrice = "";

                for(int i = 0;i < attributes.size();i++){
                    attributes.get(i).setCmax(0);
                    attributes.get(i).setCmin(0);
                    if(attributes.get(i).getAttributevalueEntitys() != null){
                        for(int j = 0;j< attributes.get(i).getAttributevalueEntitys().size();j++){
                            attributes.get(i).getAttributevalueEntitys().get(j).setSelect(false);
                        }
                    }
                }

                attributeAdapter.setData(attributes);

                refreshList();
            }
        });

        // OK captures the box text as typed and reloads; text typed but not confirmed this way is
        // never sent.
        popView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minPrice = minPriceEdit.getText().toString();

                maxPrice = maxPriceEdit.getText().toString();

                filterWindow.dismiss();

                refreshList();
            }
        });

        ListView listView = (ListView) popView.findViewById(R.id.listView);
        listView.addHeaderView(headView);

        attributeAdapter = new AttributeAdapter(context, new AttributeItemEvents.AttributeClickListener() {
            @Override
            public void onValueClick(int index, int childIndex) {
                // Ignores taps whose attribute index is outside the list or whose attribute has no
                // values.
                if(attributes.size() <= index || attributes.size() == 0 || attributes.get(index).getAttributevalueEntitys().size() == 0){
                    return;
                }
                if(attributes.get(index).getAttributevalueEntitys().get(childIndex).isSelect()){
                    attributes.get(index).getAttributevalueEntitys().get(childIndex).setSelect(false);
                }else{
                    attributes.get(index).getAttributevalueEntitys().get(childIndex).setSelect(true);
                }
                attributeAdapter.setData(attributes);
                // Each value tap reloads at once, using the prices last confirmed with OK.
                refreshList();
            }
        });
        attributeAdapter.setData(attributes);
        listView.setAdapter(attributeAdapter);

    }

    /**
     * 初始化分类二级弹框内容
     */
    private void showCategoryPopup() {
        View popupView = AppUtils.inflate(context, R.layout.pop_cate_1);
        if (cateWindow == null) {
            cateWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dimView.setVisibility(View.GONE);
            }
        });
        cateWindow.setHeight(ScreenUtil.screenHeight);
        cateWindow.setFocusable(true);
        cateWindow.setOutsideTouchable(true);

        //透明背景
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        cateWindow.setBackgroundDrawable(dw);

        RecyclerView level1RecyclerView = (RecyclerView) popupView.findViewById(R.id.cateLevel1);
        DividerDecoration divider = new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        level1RecyclerView.addItemDecoration(divider);
        level1RecyclerView.setLayoutManager(new LinearLayoutManager(context));

        categoryLevel1Adapter = new CategoryLevel1Adapter(context,categories,0,0);
        categoryLevel1Adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Category model, int position) {
                // Tapping the top-level row already selected leaves the list as is. Otherwise the
                // second-level index is reset to -1, so any child tapped under the new parent
                // counts as a change.
                if(position == selectedCateLevel1Index){
                    return;
                }
                selectedCateLevel1Index = position;
                selectedCateLevel2Index = -1;
                categoryLevel1Adapter.setSelectedPosition(position);
                categoryLevel2Adapter.clearData();
                categoryLevel2Adapter.setData(categories.get(position).getChildren());
            }
        });

        level1RecyclerView.setAdapter(categoryLevel1Adapter);

        RecyclerView level2RecyclerView = (RecyclerView) popupView.findViewById(R.id.cateLevel2);

        DividerDecoration level2Divider = new DividerDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider_white, 0, 0);
        level2RecyclerView.addItemDecoration(level2Divider);

        categoryLevel2Adapter = new CategoryLevel2Adapter(context);

        categoryLevel2Adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Category>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Category model, int position) {
                // The popup closes before the same-row check, so tapping the current row just
                // dismisses it.
                cateWindow.dismiss();
                if(position == selectedCateLevel2Index){
                    return;
                }
                selectedCateLevel2Index = position;
                // Row 0 takes the parent's name for the header text; other rows use their own
                // name. The category id and type come from the tapped row either way.
                if(position != 0){
                    cateName = model.getCategoryName();
                }else{
                    if(selectedCateLevel1Index >= 0 && selectedCateLevel1Index < categories.size()){
                        cateName = categories.get(selectedCateLevel1Index).getCategoryName();
                    }
                }
                cateText.setText("" + cateName);

                categoryId = model.getCategoryId();
                pdtTypeId = model.getPdtTypeId();

                // A new category drops the attribute filters and prices and sets selectedPdtTypeId
                // to -1, so the next filter tap loads attributes for the new type. The sort choice
                // and keyword are kept.
                selectedPdtTypeId = -1;
                minPrice = "";
                maxPrice = "";

                if(attributes != null){
                    attributes.clear();
                }

                refreshList();

            }
        });

        level2RecyclerView.setLayoutManager(new LinearLayoutManager(context));
        level2RecyclerView.setAdapter(categoryLevel2Adapter);
        // Opens at top-level index 0, matching selectedCateLevel1Index's starting value.
        categoryLevel1Adapter.setSelectedPosition(0);
        categoryLevel2Adapter.setData(categories.get(0).getChildren());
        dimView.setVisibility(View.VISIBLE);
        cateWindow.showAsDropDown(cateText, anchorLocation[0], 0);
    }

    /**
     * Text shown on the category tab; starts as the generic label until a category is picked.
     */
    private String cateName = "分类";

    private int selectedCateLevel1Index = 0;
    /**
     * -1 means no second-level row is selected under the current top-level row.
     */
    private int selectedCateLevel2Index = -1;

    @Override
    public void onClick(View view) {

        // Without a network no popup opens at all. loadData has built the sort and filter popups.
        if(!AppUtils.isNetworkConnected()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        // The tapped view's screen position is taken anew on each tap, before any popup is shown
        // with it.
        anchorLocation = new int[2];
        view.getLocationOnScreen(anchorLocation);

        switch(view.getId()){
            case R.id.tvCate:
                // First tap: categories are loaded and the load callback opens the popup, while
                // cateWindow is still null so it is not shown twice. Later taps reopen the
                // existing window.
                if(categories == null){
                    loadCategories();
                }
                if(cateWindow != null){
                    dimView.setVisibility(View.VISIBLE);
                    cateWindow.showAsDropDown(cateText, anchorLocation[0], 0);
                }
                break;
            case R.id.llOrderby:
                orderArrow.setSelected(true);
                if(orderWindow == null){
                    initOrderPopup();
                }
                dimView.setVisibility(View.VISIBLE);
                orderWindow.showAsDropDown(orderLayout, anchorLocation[0], 0);
                break;
            // Price sort toggles on repeated taps. Example: first tap sends cprice asc, second
            // cprice desc, third cprice asc again; a tap after a createtime sort starts at asc.
            // The sort tab is reset to its default label and deselected row.
            case R.id.llPrice:
                orderText.setText("综合");
                orderArrow.setImageResource(R.drawable.down_up_shuaixuan);
                selectedSortIndex = -1;
                sortAdapter.setSelectedIndex(selectedSortIndex);

                swipeLayout.setRefreshing(true);

                if(!TextUtils.isEmpty(sortField) && sortField.equals(priceSortKey)){
                    if(descOrder.equals(sortOrder)){
                        sortOrder = ascOrder;
                        priceArrow.setImageResource(R.drawable.icon_jts);
                    }else{
                        sortOrder = descOrder;
                        priceArrow.setImageResource(R.drawable.icon_jtx);
                    }
                }else{
                    orderText.setSelected(false);
                    priceText.setSelected(true);
                    sortField = priceSortKey;
                    sortOrder = ascOrder;
                    priceArrow.setImageResource(R.drawable.icon_jts);
                }
                refreshList();
                break;
            case R.id.llShuaixuan:
                openFilter();
                break;
        }
    }

    /**
     * Sets the price boxes to the confirmed prices, discarding any unconfirmed typing, shows the
     * attribute list and opens the popup. It then records the shown type so openFilter can reopen
     * without reloading; type 0 is stored as -1.
     */
    private void showFilterWindow(){

        if(!TextUtils.isEmpty(minPrice)){
            minPriceEdit.setText(minPrice);
        }else{
            minPriceEdit.setText("");
        }
        if(!TextUtils.isEmpty(maxPrice)){
            maxPriceEdit.setText(maxPrice);
        }else{
            maxPriceEdit.setText("");
        }

        attributeAdapter.setData(attributes);

        dimView.setVisibility(View.VISIBLE);
        filterWindow.showAsDropDown(filterLayout, anchorLocation[0], 0);

        if(pdtTypeId == 0){
            selectedPdtTypeId = -1;
        }else{
            selectedPdtTypeId = pdtTypeId;
        }

    }


    /**
     * Sends taps on the category, sort, price and filter header views to onClick.
     */
    protected void bindClickListeners(){
        cateText.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }

    /**
     * 加载分类数据
     */
    private void loadCategories(){
        LoadingDialog.show(context);

        StringRequest request = new StringRequest(
                "https://api.store.example/api/product/getnewcatelist",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        AppUtils.log(">>>成功...." + response);
                        LoadingDialog.dismiss();
                        if(!TextUtils.isEmpty(response)){
                            ResultData resultData = JsonUtil.fromJson(response,ResultData.class);
                            if(resultData.isSuccess()){
                                Gson gson = new Gson();
                                // The data is turned back into JSON with Gson before parsing it
                                // into Category objects.
                                categories = JsonUtil.parseCategories(gson.toJson(resultData.getData()));

                                if(categories != null && categories.size() > 0 ){
                                    showCategoryPopup();
                                }else{
                                    AppUtils.showToast("暂无分类");
                                }
                            }else{
                                AppUtils.showToast(resultData.getMessage());
                            }
                        }else{
                            AppUtils.showToastRes(R.string.data_fail);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LoadingDialog.dismiss();
                        AppUtils.showToast("获取分类失败");
                        if (volleyError != null && volleyError.networkResponse != null
                                && volleyError.networkResponse.statusCode == 401){
                            AuthRedirect.toLogin(context);
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+ PrefsUtils.getToken());
                return headers;
            }
        };

        MyApplication.getRequestQueue().add(request);
    }


    /**
     * 初始化弹框
     */
    private void initPopups(){
        // Both popups must exist before any tap, online or not. onClick, openFilter and
        // showFilterWindow use sortAdapter, filterWindow, the price boxes and attributeAdapter
        // without checking.
        initOrderPopup();
        initFilterPopup();
    }

    /**
     * 设置关键字
     */
    @Override
    public void setSearchKeyword(String keyword) {
        // Only stores the keyword; nothing is requested until onSearch. An empty keyword is left
        // out of the request.
        searchKeyword = keyword;
    }

    /**
     * 点击搜索
     */
    @Override
    public void onSearch() {
        // Reloads from page 1 with the stored keyword, keeping category, sort, price and attribute
        // filters.
        refreshList();
    }

    /**
     * 登录后刷新列表
     */
    @Override
    public void onLoginStateChanged(boolean success) {
        // A renewed session reloads the list from page 1. A refused one goes to the sign-in
        // screen, as the other 401 answers do, and sends no further request.
        if(!success){
            AuthRedirect.toLogin(context);
            return;
        }
        if(AppUtils.isNetworkConnected()) {
            lastPageIndex = pageIndex;
            pageIndex = 1;
            loadMode = modeRefresh;
            // Same steps as refreshList; offline, only a toast is shown and no request is sent.
            swipeLayout.setRefreshing(true);
            requestProductList();
        }else{
            AppUtils.showToastRes(R.string.not_network);
        }
    }
}
