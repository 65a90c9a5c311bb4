/*
 * Builds the featured home tab from one authorised GET request for the whole index. loadData and
 * onRefresh both end in requestIndexInfo, whose response listener parses the answer into the
 * shared recommend field and hands it to renderIndex, which also calls renderBanner and
 * renderSeckill and renders each remaining section from its own block. Click listeners are bound
 * once in bindListeners and read URL fields such as flashUrl, presaleUrl and couponUrl that each
 * render overwrites, so taps follow the latest answer. Three timers write into the views (the
 * banner scroller, the article Timer with its Handler, and SeckillCountDown), and onDestroyView
 * stops all of them. A 401 goes through AuthRedirect, and onLoginStateChanged then either reloads
 * or resets the stored login and opens the login screen.
 */
package com.ralmerex.home.index;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.base.adapter.BaseRecyclerAdapter;
import com.base.adapter.ItemViewHolder;
import com.ralmerex.config.ActivityStack;
import com.ralmerex.config.AppUtils;
import com.ralmerex.config.AuthRedirect;
import com.ralmerex.config.ImageLoader;
import com.ralmerex.config.JsonUtil;
import com.ralmerex.config.PrefsUtils;
import com.ralmerex.config.ScreenUtil;
import com.ralmerex.home.adapter.ActivityProductAdapter;
import com.ralmerex.home.adapter.CouponAdapter;
import com.ralmerex.home.adapter.GroupBuyAdapter;
import com.ralmerex.home.adapter.GroupNoticeAdapter;
import com.ralmerex.home.adapter.PresaleAdapter;
import com.ralmerex.home.adapter.ProductAdapter;
import com.ralmerex.home.adapter.ProductGridAdapter;
import com.ralmerex.home.adapter.ShopAdapter;
import com.ralmerex.model.AclearProduct;
import com.ralmerex.model.AcouponSeckill;
import com.ralmerex.model.ActivityProduct;
import com.ralmerex.model.AdverImage;
import com.ralmerex.model.AgroupBuy;
import com.ralmerex.model.Apresale;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Aseckill;
import com.ralmerex.model.AsuperBuy;
import com.ralmerex.model.Banner;
import com.ralmerex.model.Coupon;
import com.ralmerex.model.ProcessProduct;
import com.ralmerex.model.Product;
import com.ralmerex.model.Recommend;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.Shop;
import com.ralmerex.model.ShopData;
import com.ralmerex.model.StrictProduct;
import com.ralmerex.myview.DividerDecoration;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.SpaceDecoration;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.product.ClearanceProductsActivity;
import com.ralmerex.supplier.InventorySystemActivity;
import com.example.online.BaseFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页-精选
 */
public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AuthRedirect.LoginListener {
    /**
     * Home "featured" page. It loads one index request and renders the banner, article ticker,
     * flash sale, presale, coupon, group-buy, self-run, shop, recommended and clearance sections.
     * It also holds the merchant shortcut menu.
     */
    private VpSwipeRefreshLayout swipeLayout;
    /**
     * Auto-scrolling banner. renderBanner restarts it when an answer has banners, and renderBanner
     * and onDestroyView are the places that stop its timer.
     */
    private MyImgScroll bannerView;
    private LinearLayout bannerIndicator;
    /**
     * Null until the first renderBanner call, which creates it once and clears it on later calls.
     * Its null state is how renderBanner tells whether a scroller may already be running.
     */
    private List<View> bannerViews;
    /**
     * Replaced on every render. The banner click listener indexes into it by position, so it has
     * to stay the same length and order as bannerViews and adverImages.
     */
    private List<Banner> bannerList;
    /**
     * Pairs of image file and target URL handed to the scroller together with bannerViews. Both
     * are filled in the same loop, so they line up by index.
     */
    private ArrayList<AdverImage> adverImages = new ArrayList<>();
    private TextView articleText;
    private LinearLayout articleLayout;
    /**
     * Read from two threads: the Timer task checks its size, and the Handler's animation callback
     * reads the title and URL at articleIndex. A render that replaces it also cancels the previous
     * Timer.
     */
    private List<ArticleInfo> articleList;
    private String articleUrl;
    private Timer articleTimer;
    /**
     * Position of the title on screen. Only the Timer task advances it, and only the Handler reads
     * it. A new article list does not reset it. For example, an old index of 1 with a new list of
     * 3 moves to 2 on the next tick, and an old index of 5 wraps straight to 0.
     */
    private int articleIndex;
    /**
     * Both animations are loaded once in initViews and reused for every switch. The out-animation
     * gets a fresh listener on each Handler message.
     */
    private Animation textInAnim;
    private Animation textOutAnim;
    /**
     * The three countdown views are written only by SeckillCountDown.onTick: hours unpadded,
     * minutes and seconds padded to two digits.
     */
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private RecyclerView flashSaleRecycler;
    private LinearLayout previewLayout;
    private RecyclerView previewRecycler;
    private TextView beginTimeText;
    private View dividerView;
    private ActivityProductAdapter flashSaleAdapter;
    private ActivityProductAdapter previewAdapter;
    private RecyclerView superBuyRecycler;
    private ProductGridAdapter superBuyAdapter;
    private RelativeLayout superBuyBannerLayout;
    private ImageView superBuyBanner;
    /**
     * Read at tap time by both the super-buy header and its item listener, so replacing it in
     * renderIndex redirects both without rebinding.
     */
    private String superBuyUrl;
    private RelativeLayout presaleBannerLayout;
    private RecyclerView presaleRecycler;
    private PresaleAdapter presaleAdapter;
    private ImageView presaleBanner;
    /**
     * Presale header taps and item taps both pass this value to AppUtils.openUrl as it was last
     * rendered.
     */
    private String presaleUrl;
    private RelativeLayout couponBannerLayout;
    private RecyclerView couponRecycler;
    private CouponAdapter couponAdapter;
    private ImageView couponBanner;
    /**
     * Shared by the coupon header, which goes through onClick, and the coupon item listener. Both
     * read it at tap time.
     */
    private String couponUrl;
    private RelativeLayout groupBannerLayout;
    private RecyclerView groupRecycler;
    private GroupBuyAdapter groupAdapter;
    private RecyclerView groupNoticeRecycler;
    private GroupNoticeAdapter groupNoticeAdapter;
    private ImageView groupBanner;
    private RelativeLayout selfBannerLayout;
    private RecyclerView selfRecycler;
    private ProductGridAdapter selfAdapter;
    private ImageView selfBanner;
    private ImageView shopBanner;
    private RecyclerView shopRecycler;
    private ShopAdapter shopAdapter;
    private RecyclerView recommendRecycler;
    private ProductAdapter recommendAdapter;
    private ProductAdapter clearanceAdapter;
    private LinearLayout flashTypeLayout;
    private LinearLayout superTypeLayout;
    private LinearLayout presaleTypeLayout;
    private LinearLayout groupTypeLayout;
    private LinearLayout clearanceTypeLayout;
    private RecyclerView clearanceRecycler;
    private RelativeLayout clearanceBannerLayout;
    private ImageView clearanceBanner;
    /**
     * Set by renderSeckill whenever a running sale exists. If a later answer has no running sale,
     * it keeps its earlier value.
     */
    private String flashUrl;
    /**
     * Set by renderSeckill whenever an upcoming sale exists, and read by the preview item taps.
     */
    private String trailUrl;
    /**
     * The last parsed index answer. renderIndex, renderBanner and renderSeckill all read from it,
     * so it is assigned in the response listener before renderIndex is called.
     */
    private Recommend recommend;
    /**
     * At most one countdown is kept here. Before a new one starts it is cancelled, and
     * onDestroyView cancels it too.
     */
    private SeckillCountDown seckillTimer;
    private LinearLayout selfLayout;
    private LinearLayout shopLayout;
    private LinearLayout presaleLayout;
    private LinearLayout recommendLayout;
    private LinearLayout clearanceLayout;
    private LinearLayout flashLayout;
    private LinearLayout superBuyLayout;
    private LinearLayout couponLayout;
    private LinearLayout groupLayout;
    private LinearLayout flashSaleLayout;
    private ImageView showDataIcon;
    private LinearLayout typeLayout;
    private View bgView;
    private LinearLayout addProductLayout;
    private LinearLayout inventoryLayout;
    private LinearLayout agentLayout;
    private LinearLayout myShopLayout;
    private LinearLayout dataCenterLayout;
    /**
     * Read once from preferences in initViews. A value of 0, the default, is treated as an owner
     * account, and the privilege filter below is skipped.
     */
    private int staffId;
    /**
     * Split from the stored comma-separated list only for staff accounts. It stays null for owners
     * and is not read outside initViews.
     */
    private String[] privileges;
    /**
     * 记录首页分类菜单显示状态
     */
    private boolean typeMenuVisible = false;

    @Override
    protected View createView() {
        // The inflated root goes through initViews before it is returned, so every view and
        // adapter field is bound by the time the view is handed back.
        View view = AppUtils.inflate(R.layout.recommend_fragment);
        initViews(view);

        return view;
    }

    /**
     * Looks up each section's views, and gives each list a layout manager, an optional decoration
     * and an adapter created with no data. Later renders therefore only call setData or clearData
     * on existing adapters.
     */
    private void initViews(View view) {
        swipeLayout = (VpSwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        bannerView = (MyImgScroll) view.findViewById(R.id.ad);
        // The width matches the parent. The wrap-content height is replaced with a computed value
        // further down, once an activity is known to exist.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With no host activity, every activity on the stack is finished and setup stops here.
        // None of the views or listeners below this point are bound.
        if (getActivity() == null) {
            ActivityStack.getInstance().finishAll();
            return;
        }
        // The banner is scaled from a 750-wide design at 300 high. For example, a 1080 px screen
        // gives 1080 / 750 * 300 = 432 px.
        lp.height = (int) (ScreenUtil.screenWidth / 750f * 300);
        bannerView.setLayoutParams(lp);
        bannerView.setOnSingleTouchListener(new MyImgScroll.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // position indexes bannerList, which renderBanner keeps in step with the
                // ImageViews it passes to the scroller.
                String url = bannerList.get(position).getTargetUrl();
                if (TextUtils.isEmpty(url)) return;
                AppUtils.openUrl(context, url);
            }
        });

        bannerIndicator = (LinearLayout) view.findViewById(R.id.vb);

        flashTypeLayout = (LinearLayout) view.findViewById(R.id.llFlashType);
        superTypeLayout = (LinearLayout) view.findViewById(R.id.llSuperType);
        presaleTypeLayout = (LinearLayout) view.findViewById(R.id.llJtcType);
        groupTypeLayout = (LinearLayout) view.findViewById(R.id.llGroupType);
        clearanceTypeLayout = (LinearLayout) view.findViewById(R.id.llClearanceType);

        articleText = (TextView) view.findViewById(R.id.tvArticle);
        articleLayout = (LinearLayout) view.findViewById(R.id.llArticle);

        // Both animations are loaded with the host activity as context, which is why they come
        // after the null-activity check above.
        textInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_in);
        textOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.txt_out);

        hourText = (TextView) view.findViewById(R.id.tvHour);
        minuteText = (TextView) view.findViewById(R.id.tvMin);
        secondText = (TextView) view.findViewById(R.id.tvSecond);

        flashSaleLayout = (LinearLayout) view.findViewById(R.id.llFlashSale);
        previewLayout = (LinearLayout) view.findViewById(R.id.llPreview);

        // The running-sale list and the upcoming-sale list are set up the same way: vertical
        // linear layout, a custom divider drawable, and nested scrolling and focus turned off.
        flashSaleRecycler = (RecyclerView) view.findViewById(R.id.rlFlashSale);
        previewRecycler = (RecyclerView) view.findViewById(R.id.rlPreview);

        DividerDecoration flashSaleDivider = new DividerDecoration(
                context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider,
                30, 0);
        flashSaleRecycler.addItemDecoration(flashSaleDivider);

        // The list sits inside the page's scrolling container. Nested scrolling is turned off so
        // drags scroll the page, and focus is turned off so the list doesn't take focus.
        flashSaleRecycler.setNestedScrollingEnabled(false);
        flashSaleRecycler.setFocusable(false);

        LinearLayoutManager flashSaleLayoutManager = new LinearLayoutManager(context);
        flashSaleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        flashSaleRecycler.setLayoutManager(flashSaleLayoutManager);

        // Created empty. renderSeckill fills it with the running-sale products when there are any.
        flashSaleAdapter = new ActivityProductAdapter(context, null, false);
        flashSaleRecycler.setAdapter(flashSaleAdapter);

        previewRecycler.setNestedScrollingEnabled(false);
        previewRecycler.setFocusable(false);

        LinearLayoutManager previewLayoutManager = new LinearLayoutManager(context);
        previewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        previewRecycler.setLayoutManager(previewLayoutManager);

        DividerDecoration previewDivider = new DividerDecoration(
                context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider,
                0, 30);
        previewRecycler.addItemDecoration(previewDivider);

        // Filled by renderSeckill with the upcoming-sale products. The item listener opens
        // trailUrl for every item.
        previewAdapter = new ActivityProductAdapter(context, null, false);
        previewRecycler.setAdapter(previewAdapter);

        // Separator between the running and upcoming sale blocks. renderSeckill sets its
        // visibility each time the flash section renders.
        dividerView = view.findViewById(R.id.fgxView);
        beginTimeText = (TextView) view.findViewById(R.id.tvBeginTime);

        flashLayout = (LinearLayout) view.findViewById(R.id.llFlash);
        superBuyLayout = (LinearLayout) view.findViewById(R.id.llAsuperBuy);
        superBuyBannerLayout = (RelativeLayout) view.findViewById(R.id.rlAsuperBuy);
        superBuyBanner = (ImageView) view.findViewById(R.id.ivAsuperBuy);
        superBuyRecycler = (RecyclerView) view.findViewById(R.id.rlSuperBuy);
        superBuyRecycler.setNestedScrollingEnabled(false);
        superBuyRecycler.setFocusable(false);

        // Item spacing for all the grids comes from R.dimen.margin_3.
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.margin_3);
        superBuyRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        // Column counts per section: super-buy 3, presale 1, coupon 2, group and group notice 3,
        // self-run 3, shop 3, recommended 2, clearance 2.
        GridLayoutManager superBuyLayoutManager = new GridLayoutManager(context, 3);
        superBuyLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        superBuyRecycler.setLayoutManager(superBuyLayoutManager);

        // Filled with the super-buy products in renderIndex. Item taps ignore the product and open
        // superBuyUrl.
        superBuyAdapter = new ProductGridAdapter(context, null, false);
        superBuyRecycler.setAdapter(superBuyAdapter);

        presaleLayout = (LinearLayout) view.findViewById(R.id.llJtc);
        presaleBannerLayout = (RelativeLayout) view.findViewById(R.id.rlJtc);
        presaleRecycler = (RecyclerView) view.findViewById(R.id.jtcRecyclerview);
        presaleRecycler.setNestedScrollingEnabled(false);
        presaleRecycler.setFocusable(false);

        GridLayoutManager presaleLayoutManager = new GridLayoutManager(context, 1);
        presaleLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        presaleRecycler.setLayoutManager(presaleLayoutManager);

        // One column, so each presale product gets a full-width row.
        presaleAdapter = new PresaleAdapter(context,
                null, false);
        presaleRecycler.setAdapter(presaleAdapter);

        presaleBanner = (ImageView) view.findViewById(R.id.ivJtcBanner);

        couponLayout = (LinearLayout) view.findViewById(R.id.llCoupon);
        couponBannerLayout = (RelativeLayout) view.findViewById(R.id.rlCoupon);
        couponBanner = (ImageView) view.findViewById(R.id.ivCouponBanner);

        couponRecycler = (RecyclerView) view.findViewById(R.id.couponRecyclerview);
        couponRecycler.setNestedScrollingEnabled(false);
        couponRecycler.setFocusable(false);

        couponRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager couponLayoutManager = new GridLayoutManager(context, 2);
        couponLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        couponRecycler.setLayoutManager(couponLayoutManager);

        couponAdapter = new CouponAdapter(context, null, false);
        couponRecycler.setAdapter(couponAdapter);

        groupLayout = (LinearLayout) view.findViewById(R.id.llGroup);
        groupBanner = (ImageView) view.findViewById(R.id.ivGroup);
        groupBannerLayout = (RelativeLayout) view.findViewById(R.id.rlGroup);
        groupRecycler = (RecyclerView) view.findViewById(R.id.groupRecyclerview);
        groupRecycler.setNestedScrollingEnabled(false);
        groupRecycler.setFocusable(false);

        groupRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager groupLayoutManager = new GridLayoutManager(context, 3);
        groupLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        groupRecycler.setLayoutManager(groupLayoutManager);

        // The group grid shows the group block's running products, and the notice grid below it
        // shows the upcoming ones. Both use three columns.
        groupAdapter = new GroupBuyAdapter(context, null, false);
        groupRecycler.setAdapter(groupAdapter);

        groupNoticeRecycler = (RecyclerView) view.findViewById(R.id.groupNoticeRecyclerview);
        groupNoticeRecycler.setNestedScrollingEnabled(false);
        groupNoticeRecycler.setFocusable(false);

        groupNoticeRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager groupNoticeLayoutManager = new GridLayoutManager(context, 3);
        groupNoticeLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        groupNoticeRecycler.setLayoutManager(groupNoticeLayoutManager);

        groupNoticeAdapter = new GroupNoticeAdapter(context, null, false);
        groupNoticeRecycler.setAdapter(groupNoticeAdapter);

        selfLayout = (LinearLayout) view.findViewById(R.id.llSelf);
        selfBannerLayout = (RelativeLayout) view.findViewById(R.id.rlSelf);
        selfBanner = (ImageView) view.findViewById(R.id.ivSelfBanner);
        selfRecycler = (RecyclerView) view.findViewById(R.id.selfRecyclerview);
        selfRecycler.setNestedScrollingEnabled(false);
        selfRecycler.setFocusable(false);

        selfRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager selfLayoutManager = new GridLayoutManager(context, 3);
        selfLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        selfRecycler.setLayoutManager(selfLayoutManager);

        // The self-run grid uses ProductGridAdapter, the same adapter type as super-buy, with its
        // own instance.
        selfAdapter = new ProductGridAdapter(context, null, false);
        selfRecycler.setAdapter(selfAdapter);

        shopLayout = (LinearLayout) view.findViewById(R.id.llShop);
        shopBanner = (ImageView) view.findViewById(R.id.ivShopBanner);
        shopRecycler = (RecyclerView) view.findViewById(R.id.shopRecyclerview);
        shopRecycler.setNestedScrollingEnabled(false);
        shopRecycler.setFocusable(false);

        shopRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager shopLayoutManager = new GridLayoutManager(context, 3);
        shopLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        shopRecycler.setLayoutManager(shopLayoutManager);

        shopAdapter = new ShopAdapter(context, null, false);
        shopRecycler.setAdapter(shopAdapter);

        recommendLayout = (LinearLayout) view.findViewById(R.id.llRecommend);
        recommendRecycler = (RecyclerView) view.findViewById(R.id.recommendRecyclerview);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendRecycler.setFocusable(false);

        recommendRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager recommendLayoutManager = new GridLayoutManager(context, 2);
        recommendLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recommendRecycler.setLayoutManager(recommendLayoutManager);

        // Recommended and clearance lists share ProductAdapter and a two-column grid, and their
        // item taps go to the same product detail page.
        recommendAdapter = new ProductAdapter(context, null, false);
        recommendRecycler.setAdapter(recommendAdapter);

        clearanceLayout = (LinearLayout) view.findViewById(R.id.llClearance);
        clearanceBannerLayout = (RelativeLayout) view.findViewById(R.id.rlClearance);
        clearanceBanner = (ImageView) view.findViewById(R.id.ivClearance);

        clearanceRecycler = (RecyclerView) view.findViewById(R.id.clearanceRecyclerview);
        clearanceRecycler.setNestedScrollingEnabled(false);
        clearanceRecycler.setFocusable(false);

        clearanceRecycler.addItemDecoration(new SpaceDecoration(itemSpacing));

        GridLayoutManager clearanceLayoutManager = new GridLayoutManager(context, 2);
        clearanceLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        clearanceRecycler.setLayoutManager(clearanceLayoutManager);

        clearanceAdapter = new ProductAdapter(context, null, false);
        clearanceRecycler.setAdapter(clearanceAdapter);

        /************************ 商家装修 ************************/
        showDataIcon = (ImageView) view.findViewById(R.id.ivShowData);
        typeLayout = (LinearLayout) view.findViewById(R.id.llType);
        bgView = view.findViewById(R.id.bgView);
        addProductLayout = (LinearLayout) view.findViewById(R.id.llFbsp);
        inventoryLayout = (LinearLayout) view.findViewById(R.id.llKcgl);
        agentLayout = (LinearLayout) view.findViewById(R.id.llDpsp);
        myShopLayout = (LinearLayout) view.findViewById(R.id.llWddp);
        dataCenterLayout = (LinearLayout) view.findViewById(R.id.llSjzx);

        // A staffId above 0 marks a staff account. Only then are the four menu entries shown or
        // hidden by the comma-separated "pprivilegelist". Owners keep the layout's own visibility,
        // and "My shop" is never filtered.
        staffId = PrefsUtils.getInt("staffId", 0);
        if (staffId > 0) { //员工
            // Matching is exact and case-sensitive, with no trimming: an entry shows only when its
            // name equals one split element. For example, "CreateProduct,datacenter" shows the
            // add-product and data-center entries and hides the inventory and agent ones.
            privileges = PrefsUtils.getString("pprivilegelist").split(",");

            if (Arrays.asList(privileges).contains("CreateProduct"))
                addProductLayout.setVisibility(View.VISIBLE);
            else
                addProductLayout.setVisibility(View.GONE);

            if (Arrays.asList(privileges).contains("MyProductList"))
                inventoryLayout.setVisibility(View.VISIBLE);
            else
                inventoryLayout.setVisibility(View.GONE);

            if (Arrays.asList(privileges).contains("productagent"))
                agentLayout.setVisibility(View.VISIBLE);
            else
                agentLayout.setVisibility(View.GONE);

            if (Arrays.asList(privileges).contains("datacenter"))
                dataCenterLayout.setVisibility(View.VISIBLE);
            else
                dataCenterLayout.setVisibility(View.GONE);
        }

        // Runs last, because it attaches listeners to views and adapters that were all created
        // above.
        bindListeners();
    }

    /**
     * Attaches each listener once. Listeners that open an answer-supplied URL read the field at
     * tap time, so later renders change the target without rebinding. Section banner images and
     * the super-buy and group headers are the exception: renderIndex rebinds them on each render.
     */
    private void bindListeners() {
        flashTypeLayout.setOnClickListener(this);
        superTypeLayout.setOnClickListener(this);
        presaleTypeLayout.setOnClickListener(this);
        groupTypeLayout.setOnClickListener(this);
        clearanceTypeLayout.setOnClickListener(this);
        // Header rows for clearance, presale and coupon go through onClick. Super-buy and group
        // headers get their own listeners in renderIndex instead.
        clearanceBannerLayout.setOnClickListener(this);
        presaleBannerLayout.setOnClickListener(this);
        couponBannerLayout.setOnClickListener(this);
        articleLayout.setOnClickListener(this);

        // Shop taps with no URL are ignored. Otherwise the shop id goes along as the "shopId"
        // parameter.
        shopAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Shop>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Shop item, int position) {
                String url = item.getUrl();
                if (TextUtils.isEmpty(url)) return;
                Map<String, String> extras = new HashMap<>();
                // The shop id is turned into a string by concatenation, because the extras map
                // holds only strings.
                extras.put("shopId", item.getShopId() + "");
                AppUtils.openUrlWithParams(context, item.getUrl(), extras);
            }
        });

        // Running-sale items all open the same flashUrl from the last render. Taps are ignored
        // while it is empty.
        flashSaleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, ActivityProduct item, int position) {
                if (TextUtils.isEmpty(flashUrl)) return;
                AppUtils.log("flashUrl>>>" + flashUrl);
                AppUtils.openUrl(context, flashUrl);
            }
        });

        // Upcoming-sale items all open the same trailUrl from the last render.
        previewAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, ActivityProduct item, int position) {
                if (TextUtils.isEmpty(trailUrl)) return;
                AppUtils.log("trailUrl>>>" + trailUrl);
                AppUtils.openUrl(context, trailUrl);
            }
        });

        // Every group-buy and group-notice tap opens the same group-buy list page, whichever item
        // was tapped.
        groupAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, ActivityProduct item, int position) {
                // The target is a fixed page rather than a URL from the index answer.
                AppUtils.openUrl(context, "https://h5.mall.example/activity/GroupBuyProductList");
            }
        });

        groupNoticeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, ActivityProduct item, int position) {
                AppUtils.openUrl(context, "https://h5.mall.example/activity/GroupBuyProductList");
            }
        });

        // Every presale item opens the same presaleUrl from the last render, whichever item was
        // tapped.
        presaleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, ActivityProduct item, int position) {
                AppUtils.openUrl(context, presaleUrl);
            }
        });

        // Coupon items ignore the tapped coupon and open couponUrl, the same page as the coupon
        // header.
        couponAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Coupon>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Coupon item, int position) {
                AppUtils.openUrl(context, couponUrl);
            }
        });

        recommendAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Product item, int position) {
                // Product taps check the network first, then open the product detail page with the
                // product id as "id".
                if (!AppUtils.isNetworkConnected()) {
                    AppUtils.showToastRes(R.string.not_network);
                    return;
                }
                // Only the product id leaves this page. The detail page receives it as the "id"
                // parameter.
                int productId = item.getProductId();

                Map<String, String> extras = new HashMap<>();
                extras.put("id", productId + "");
                AppUtils.openUrlWithParams(context, "https://h5.mall.example/Product/Detail", extras);
            }
        });

        // Same network check and detail page as the recommended list, with the clearance product's
        // id.
        clearanceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Product>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, Product item, int position) {
                if (!AppUtils.isNetworkConnected()) {
                    AppUtils.showToastRes(R.string.not_network);
                    return;
                }
                int productId = item.getProductId();

                Map<String, String> extras = new HashMap<>();
                extras.put("id", productId + "");
                AppUtils.openUrlWithParams(context, "https://h5.mall.example/Product/Detail", extras);
            }
        });

        // Reads superBuyUrl at tap time, so it follows the URL set by the most recent render.
        superBuyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ActivityProduct>() {
            @Override
            public void onItemClick(ItemViewHolder viewHolder, ActivityProduct item, int position) {
                if (TextUtils.isEmpty(superBuyUrl)) return;
                AppUtils.openUrl(context, superBuyUrl);
            }
        });

        /************************ 商家装修 ************************/
        showDataIcon.setOnClickListener(this);
        bgView.setOnClickListener(this);
        addProductLayout.setOnClickListener(this);
        inventoryLayout.setOnClickListener(this);
        agentLayout.setOnClickListener(this);
        myShopLayout.setOnClickListener(this);
        dataCenterLayout.setOnClickListener(this);
    }

    /**
     * Also called by onLoginStateChanged after a successful token refresh. Unlike onRefresh, it
     * does not send the home broadcast itself.
     */
    @Override
    protected void loadData() {
        // The loading view is shown before the network check, so the error view replaces it when
        // offline.
        showLoading();

        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        requestIndexInfo();
    }

    /**
     * Builds a GET request for the whole index with the stored bearer token. loadData and
     * onRefresh both end here, and its response listener is the only place recommend is assigned.
     */
    private void requestIndexInfo() {
        String url = "https://api.mall.example/api/index/getIndexInfo";

        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Refreshing is stopped and content is shown before the body is parsed. An
                        // empty body, an unsuccessful result or unparseable data returns here and
                        // leaves the previous render on screen.
                        swipeLayout.setRefreshing(false);
                        showContent();

                        if (TextUtils.isEmpty(response)) return;

                        AppUtils.log("返回结果：" + response);

                        // The outer ResultData carries the success flag. Its data part is parsed a
                        // second time into Recommend.
                        ResultData result = JsonUtil.fromJson(response, ResultData.class);
                        if (result == null || !result.isSuccess()) return;

                        // A failed parse still sets recommend to null, but the return below stops
                        // before rendering, so the screen keeps the previous answer until the next
                        // good one.
                        recommend = JsonUtil.fromJson(result.getData(), Recommend.class);
                        if (recommend == null) {
                            AppUtils.log(">>>> 获取首页数据失败");
                            return;
                        }

                        renderIndex();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The spinner stops on every error, just as it does on every response.
                        swipeLayout.setRefreshing(false);

                        if (volleyError != null && volleyError.networkResponse != null) {
                            // HTTP 401 hands off to AuthRedirect with this fragment as its
                            // LoginListener, so onLoginStateChanged decides between reloading and
                            // logging out. Any other status, or an error with no response, shows
                            // the error view.
                            if (volleyError.networkResponse.statusCode == 401) {
                                new AuthRedirect(RecommendFragment.this).refreshToken(context);
                            } else {
                                showError();
                            }
                        } else {
                            showError();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Built on each send, and the token is read from preferences each time. A request
                // made after a token refresh, such as the reload in onLoginStateChanged, therefore
                // carries the new token.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + PrefsUtils.getToken());
                return headers;
            }
        };

        // Tagged so that onDestroyView can cancel it: an answer after that finds no activity.
        request.setTag(this);
        MyApplication.getInstance().addToRequestQueue(request);
    }

    // 布局首页数据
    private void renderIndex() {
        // 首页轮播图
        renderBanner();

        // Articles come from the same answer as the rest of the page, so a refresh can replace the
        // list under the running rotation. The rotation is therefore restarted here.
        articleList = recommend.getArticleList();
        if (articleList == null || articleList.size() <= 0) {
            articleLayout.setVisibility(View.GONE);
            // The rotation of an earlier answer's titles stops with them.
            if (articleTimer != null) {
                articleTimer.cancel();
            }
        } else {
            articleLayout.setVisibility(View.VISIBLE);
            // Tapping the strip opens the URL of the shown title; the handler moves both together.
            articleUrl = articleList.get(0).getUrl();
            articleText.setText(articleList.get(0).getCtitle());
            // Any previous rotation Timer is cancelled before a new one starts, so refreshes don't
            // stack several timers advancing the same index.
            if (articleTimer != null) {
                articleTimer.cancel();
            }
            // A new Timer is created on every render that has articles. Its thread does no view
            // work.
            articleTimer = new Timer();
            // The Timer runs on its own thread, so it only advances articleIndex and posts message
            // 0. The text change happens in the handler. The first switch comes 3 s after
            // rendering, then every 3 s, and the index wraps to 0 after the last article.
            articleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. articleIndex is wrapped before the message is
                    // posted, so the Handler sees a value below the list size taken at that
                    // moment.
                    articleIndex++;
                    if (articleIndex >= articleList.size()) articleIndex = 0;
                    handler.sendEmptyMessage(0);
                }
            }, 3 * 1000, 3 * 1000);
        }

        // 秒杀
        renderSeckill();

        // 精品超值购
        final AsuperBuy asuperBuy = recommend.getAsuperBuy();

        // A null block hides the whole super-buy section, and its adapter keeps whatever it last
        // held.
        if (asuperBuy == null) {
            superBuyLayout.setVisibility(View.GONE);
        } else {
            final List<Banner> adList = asuperBuy.getAdList();
            if (adList == null || adList.size() == 0) {
                superBuyBanner.setVisibility(View.GONE);
            } else {
                superBuyBanner.setVisibility(View.VISIBLE);
                // Section banners use the 702 x 180 design size scaled to the screen width. For
                // example, 1080 px gives 1010 x 259 after truncation.
                int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                // Only the first ad is loaded, at the computed 702 x 180 scaled size. Any further
                // ads in the list are not shown.
                ImageLoader.load(adList.get(0).getImageFile(), width, height, superBuyBanner);

                // Each section banner opens the first ad's target URL and ignores an empty one.
                // The listener holds this render's adList.
                superBuyBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                        AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                    }
                });
            }

            // Written before the header listener below and before the products are bound, so both
            // kinds of tap see this render's URL.
            superBuyUrl = asuperBuy.getUrl();

            // superBuyUrl is also read by the item taps, so it is set before the products are
            // bound.
            superBuyBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(superBuyUrl)) return;
                    AppUtils.openUrl(context, superBuyUrl);
                }
            });

            // The section is shown first, then hidden again when there are no products. A
            // super-buy banner alone does not keep the section visible.
            superBuyLayout.setVisibility(View.VISIBLE);

            // An empty product list hides the section again, even though the banner and URL above
            // were already set.
            final List<ActivityProduct> product = asuperBuy.getProduct();
            if (product == null || product.size() == 0) {
                superBuyLayout.setVisibility(View.GONE);
            } else {
                superBuyAdapter.setData(product);
            }
        }

        // 预售
        final Apresale apresale = recommend.getApresale();
        // A null presale block hides the section, and presaleUrl keeps the value from an earlier
        // answer.
        if (apresale == null) {
            presaleLayout.setVisibility(View.GONE);
        } else {
            final List<Banner> adList = apresale.getAdList();
            if (adList == null || adList.size() == 0) {
                presaleBanner.setVisibility(View.GONE);
            } else {
                presaleBanner.setVisibility(View.VISIBLE);
                int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                ImageLoader.load(adList.get(0).getImageFile(), width, height, presaleBanner);

                presaleBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                        AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                    }
                });
            }

            // This value is opened as is by the presale header in onClick and by every presale
            // item tap.
            presaleUrl = apresale.getUrl();

            // Unlike super-buy, presale stays visible with an empty product list, which empties the
            // adapter.
            presaleLayout.setVisibility(View.VISIBLE);
            List<ActivityProduct> product = apresale.getProduct();
            if (product != null && product.size() != 0) {
                presaleAdapter.setData(product);
            } else {
                // clearData empties the adapter, so products from an earlier answer do not stay on
                // screen under the new banner.
                presaleAdapter.clearData();
            }
        }

        // 优惠券秒杀
        final AcouponSeckill acouponSeckill = recommend.getAcouponSeckill();
        // Once the block exists, the coupon section is shown even when it has neither ads nor
        // coupons. Only a null block hides it.
        if (acouponSeckill == null) {
            couponLayout.setVisibility(View.GONE);
        } else {
            couponLayout.setVisibility(View.VISIBLE);

            final List<Banner> adList = acouponSeckill.getAdList();
            if (adList == null || adList.size() == 0) {
                couponBanner.setVisibility(View.GONE);
            } else {
                couponBanner.setVisibility(View.VISIBLE);
                int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                ImageLoader.load(adList.get(0).getImageFile(), width, height, couponBanner);

                couponBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                        AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                    }
                });
            }

            // couponUrl serves both the coupon header and every coupon tile.
            couponUrl = acouponSeckill.getUrl();

            List<Coupon> product = acouponSeckill.getProduct();
            if (product != null && product.size() != 0) {
                couponAdapter.setData(product);
            } else {
                couponAdapter.clearData();
            }
        }

        // 拼团
        final AgroupBuy agroupBuy = recommend.getAgroupBuy();

        // The group section renders two lists from one block: running products in groupAdapter and
        // upcoming ones in groupNoticeAdapter. Each is filled or cleared on its own.
        if (agroupBuy == null) {
            groupLayout.setVisibility(View.GONE);
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            final List<Banner> adList = agroupBuy.getAdList();

            if (adList == null || adList.size() == 0) {
                groupBanner.setVisibility(View.GONE);
            } else {
                groupBanner.setVisibility(View.VISIBLE);
                int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                ImageLoader.load(adList.get(0).getImageFile(), width, height, groupBanner);

                groupBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                        AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                    }
                });
            }

            // Captured per render, so the header opens the URL from the latest index response.
            final String groupUrl = agroupBuy.getUrl();
            // Replaced on every render, and it opens groupUrl without an empty check.
            groupBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openUrl(context, groupUrl);
                }
            });

            // Running group products go to the three-column grid. Each tap opens the fixed group
            // list page, not a per-product page.
            List<ActivityProduct> process = agroupBuy.getProcessProduct();
            if (process != null && process.size() != 0) {
                groupAdapter.setData(process);
            } else {
                groupAdapter.clearData();
            }

            // Upcoming group products go to the notice grid, which is cleared when this answer has
            // none.
            List<ActivityProduct> trail = agroupBuy.getTrailProduct();
            if (trail != null && trail.size() != 0) {
                groupNoticeAdapter.setData(trail);
            } else {
                groupNoticeAdapter.clearData();
            }
        }

        // 自营
        StrictProduct self = recommend.getSelf();
        // A null self-run block hides the section. Otherwise it is shown first and may be hidden
        // again below.
        if (self == null) {
            selfLayout.setVisibility(View.GONE);
        } else {
            selfLayout.setVisibility(View.VISIBLE);

            final List<Banner> adList = self.getAdList();
            List<ActivityProduct> product = self.getProduct();

            // The self-run section is hidden only when both the ad list and the product list are
            // empty. With just one of them, the other part's views are hidden.
            if ((adList == null || adList.size() == 0) && (product == null || product.size() == 0)) {
                selfLayout.setVisibility(View.GONE);
            } else {
                // Both the banner row and its image are hidden, because the self-run section has a
                // separate banner layout around the image.
                if (adList == null || adList.size() == 0) {
                    selfBannerLayout.setVisibility(View.GONE);
                    selfBanner.setVisibility(View.GONE);
                } else {
                    selfBannerLayout.setVisibility(View.VISIBLE);
                    selfBanner.setVisibility(View.VISIBLE);
                    int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                    int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                    ImageLoader.load(adList.get(0).getImageFile(), width, height, selfBanner);

                    selfBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                            AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                        }
                    });
                }

                if (product != null && product.size() != 0) {
                    selfAdapter.setData(product);
                } else {
                    selfAdapter.clearData();
                }
            }
        }

        // 店铺
        final ShopData shop = recommend.getShop();
        // The shop section stays visible with an empty shop list and no ads, as long as the block
        // itself exists.
        if (shop == null) {
            shopLayout.setVisibility(View.GONE);
        } else {
            shopLayout.setVisibility(View.VISIBLE);

            // 广告
            final List<Banner> adList = shop.getAdList();
            // 店铺列表
            final List<Shop> shopList = shop.getShopList();

            if (adList == null || adList.size() == 0) {
                shopBanner.setVisibility(View.GONE);
            } else {
                shopBanner.setVisibility(View.VISIBLE);
                int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                ImageLoader.load(adList.get(0).getImageFile(), width, height, shopBanner);

                shopBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                        AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                    }
                });
            }

            // Shop tiles carry their own URL and id, unlike the sections that share one URL for
            // all items.
            if (shopList != null && shopList.size() != 0) {
                shopAdapter.setData(shopList);
            } else {
                shopAdapter.clearData();
            }
        }

        // 推荐商品
        List<Product> recommendProductList = recommend.getRecommendProductList();
        // An empty list hides the section without clearing the adapter, so the old products remain
        // in it, out of sight.
        if (recommendProductList == null || recommendProductList.size() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);

            recommendAdapter.setData(recommendProductList);
        }

        // 清仓特卖
        final AclearProduct aclear = recommend.getAclear();

        // The clearance header and section type entry open ClearanceProductsActivity in onClick
        // rather than a URL from this block.
        if (aclear == null) {
            clearanceLayout.setVisibility(View.GONE);
        } else {
            clearanceLayout.setVisibility(View.VISIBLE);

            final List<Banner> adList = aclear.getAdList();
            if (adList == null || adList.size() == 0) {
                clearanceBanner.setVisibility(View.GONE);
            } else {
                clearanceBanner.setVisibility(View.VISIBLE);
                int width = (int) (ScreenUtil.screenWidth / 750f * 702);
                int height = (int) (ScreenUtil.screenWidth / 750f * 180);
                ImageLoader.load(adList.get(0).getImageFile(), width, height, clearanceBanner);

                clearanceBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(adList.get(0).getTargetUrl())) return;
                        AppUtils.openUrl(context, adList.get(0).getTargetUrl());
                    }
                });
            }

            List<Product> clearanceList = aclear.getProduct();
            // The clearance products are read from this block's product list, and the adapter is
            // cleared when it is null or empty.
            if (clearanceList != null && clearanceList.size() > 0) {
                clearanceAdapter.setData(clearanceList);
            } else {
                clearanceAdapter.clearData();
            }
        }
    }

    // 首页轮播图
    private void renderBanner() {
        // The existing list is reused across refreshes. The old auto-scroll is stopped and the old
        // views are dropped before the new ones are built.
        if (bannerViews == null) {
            bannerViews = new ArrayList<>();
        } else {
            bannerView.stopTimer();
            bannerViews.clear();
        }

        // Stored in the field, because the click listener bound in initViews reads it by position.
        bannerList = recommend.getBannerList();

        // With no banners, rendering stops here and the scroller stays stopped with no new images.
        if (bannerList == null || bannerList.size() <= 0) return;

        // Cleared only on this path, so an answer with no banners leaves the old pairs in the list
        // until the next render that has banners.
        adverImages.clear();

        for (int i = 0; i < bannerList.size(); i++) {
            // The ImageViews are created empty. The image file and target URL for each one go to
            // the scroller through adverImages at the same index.
            ImageView banner = new ImageView(getActivity());
            // 设置图片填充方式
            banner.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerViews.add(banner);
            adverImages.add(
                    new AdverImage(bannerList.get(i).getImageFile(), bannerList.get(i).getTargetUrl()));
        }

        // Restarts the scroller with one ImageView per banner, switching every 4000 ms, with
        // focused and normal dots in bannerIndicator.
        bannerView.start(getActivity(), bannerViews, 4000,
                bannerIndicator, R.layout.item_ad_bottom,
                R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal,
                adverImages);
    }

    // 秒杀
    private void renderSeckill() {
        // With no seckill data the whole flash section is hidden, and the running and upcoming
        // parts are not touched.
        final Aseckill aseckill = recommend.getAseckill();
        if (aseckill == null) {
            flashLayout.setVisibility(View.GONE);
            return;
        } else {
            flashLayout.setVisibility(View.VISIBLE);
        }

        // getProductList is called again for the upcoming part below, and both calls dereference
        // the returned holder directly.
        ProcessProduct processProduct = aseckill.getProductList().getProcessProduct();
        if (processProduct == null) {
            flashSaleLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            flashSaleLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);

            // Although named endTime, the value is used as a duration: its hours, minutes and
            // seconds are summed into milliseconds counted from now.
            String endTime = processProduct.getEndTime();
            // flashUrl is updated whenever a running sale exists, before the product list is
            // checked.
            flashUrl = processProduct.getUrl();

            String[] split = null;
            if (!TextUtils.isEmpty(endTime))
                split = endTime.split(":");
            // Only an "H:M:S" string with exactly three parts starts the countdown. For example,
            // "01:30:05" gives 3600000 + 1800000 + 5000 = 5405000 ms.
            if (split != null && split.length == 3) {
                // Each part goes through Long.valueOf, so a part that isn't a plain decimal number
                // throws NumberFormatException, and nothing here catches it.
                final long hours = Long.valueOf(split[0]) * 1000 * 3600;
                final long mins = Long.valueOf(split[1]) * 1000 * 60;
                final long secs = Long.valueOf(split[2]) * 1000;

                // Volley calls its response listener on the main thread, so this Runnable runs at
                // once. CountDownTimer builds its Handler on the Looper of the thread that creates
                // it, so ticks arrive on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any earlier countdown is cancelled first, so a refresh never leaves two
                        // timers writing to the same hour, minute and second views.
                        if (seckillTimer != null)
                            seckillTimer.cancel();
                        // Ticks every 1000 ms until the summed time runs out. For the earlier
                        // example of 5405000 ms, that is about 5405 ticks.
                        seckillTimer = new SeckillCountDown(
                                hours + mins + secs, 1000);
                        seckillTimer.start();
                    }
                });
            }

            // The running-sale list is checked after the countdown and URL are set, so those stay
            // in place even when this block ends up hidden.
            List<ActivityProduct> product = processProduct.getProduct();

            // With no running-sale products, the whole running block and the divider are hidden,
            // even when a countdown was started above.
            if (product == null || product.size() == 0) {
                flashSaleLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                flashSaleAdapter.setData(product);
            }
        }

        // The upcoming part is read from the same product-list holder and handled independently of
        // the running part's outcome.
        ProcessProduct trailProduct = aseckill.getProductList().getTrailProduct();
        // The divider is hidden when either the running or the upcoming sale is missing. It shows
        // only when both parts render.
        if (trailProduct == null) {
            previewLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);

            // trailUrl is replaced before the product list is checked, so it changes even when the
            // preview ends up hidden.
            String beginTime = trailProduct.getBeginTime();
            trailUrl = trailProduct.getUrl();
            // An empty begin time leaves whatever text the view already had.
            if (!TextUtils.isEmpty(beginTime))
                beginTimeText.setText(beginTime);

            List<ActivityProduct> product = trailProduct.getProduct();

            // An empty upcoming list hides the preview and the divider, and the preview adapter
            // keeps its earlier items.
            if (product == null || product.size() == 0) {
                previewLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                previewAdapter.setData(product);
            }
        }
    }

    @Override
    public void onLoginStateChanged(boolean success) {
        // true reloads the page and sends the home broadcast. false resets the stored login state,
        // finishes every activity, logs out of JMessageClient, cancels all notifications and opens
        // LoginActivity.
        if (success) {
            // 重新刷新数据
            loadData();

            context.sendBroadcast(new Intent("czy.ACTION_HOME_CATE"));
        } else {
            // 跳转到登录页
            String token = PrefsUtils.getToken();
            String username = PrefsUtils.getUserName();

            PrefsUtils.clear();
            PrefsUtils.setToken(token);
            PrefsUtils.setUserName(username);

            AppUtils.showToast("登录超时，已退出登录");

            // The NotificationManager is obtained from context before finishAll runs, and all
            // notifications are cancelled after JMessageClient has logged out.
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            ActivityStack.getInstance().finishAll();
            JMessageClient.logout();
            notificationManager.cancelAll();

            // The login flag is set to false after the token and username are restored, so the
            // stored state reads as logged out with those two values kept.
            PrefsUtils.setLogin(false);
            Intent loginIntent = new Intent(context, LoginActivity.class);
            context.startActivity(loginIntent);
        }
    }

    /**
     * The pull gesture's listener. The offline branch stops the spinner itself, because no request
     * will come back to stop it.
     */
    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped here. Otherwise it stays on until the request's
        // response or error listener stops it.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showToastRes(R.string.not_network);
            swipeLayout.setRefreshing(false);
            return;
        }
        // Each pull-to-refresh broadcasts "czy.ACTION_HOME_CATE" as well as re-requesting the
        // index. Login success sends the same broadcast.
        context.sendBroadcast(new Intent("czy.ACTION_HOME_CATE"));
        requestIndexInfo();
    }

    @Override
    public void onClick(View v) {
        // The cases are the section type entries, the header rows wired in bindListeners, the
        // article strip and the merchant menu. Any other id matches no case and does nothing.
        switch (v.getId()) {
            // 商品秒杀
            case R.id.llFlashType:
                AppUtils.openUrl(context, "https://h5.mall.example/activity/TimeBuyProductList");
                break;
            // 精品超值购
            case R.id.llSuperType:
                AppUtils.openUrl(context, "https://h5.mall.example/activity/SuperBuyProductList");
                break;
            // 预售
            case R.id.llJtcType:
                AppUtils.openUrl(context, "https://h5.mall.example/activity/PresaleproductList");
                break;
            // 拼团
            case R.id.llGroupType:
                AppUtils.openUrl(context, "https://h5.mall.example/activity/GroupBuyProductList");
                break;
            // 清仓特卖
            case R.id.llClearanceType:
                // Both the clearance type entry and the clearance header open
                // ClearanceProductsActivity with no extras.
                Intent clearanceIntent = new Intent(context, ClearanceProductsActivity.class);
                startActivity(clearanceIntent);
                break;
            // 文章列表
            case R.id.llArticle:
                // Nothing opens while no article URL has been loaded.
                if (TextUtils.isEmpty(articleUrl))
                    return;

                AppUtils.openUrl(context, articleUrl);
                break;
            // 查看更多清仓特卖
            case R.id.rlClearance:
                Intent clearanceProductsIntent = new Intent(context, ClearanceProductsActivity.class);
                startActivity(clearanceProductsIntent);
                break;
            // 查看更多优惠券秒杀
            case R.id.rlCoupon:
                // couponUrl is the value from the last render, the same one coupon item taps use.
                AppUtils.openUrl(context, couponUrl);
                break;
            // 查看更多预售
            case R.id.rlJtc:
                AppUtils.openUrl(context, presaleUrl);
                break;

            /************************ 商家装修 ************************/
            // 分类菜单隐现
            case R.id.ivShowData:
                // typeMenuVisible is the only record of the menu state. The menu, the background
                // and the flag always change together, here and in every branch below.
                if (typeMenuVisible) {
                    typeLayout.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    typeMenuVisible = false;
                } else {
                    typeLayout.setVisibility(View.VISIBLE);
                    bgView.setVisibility(View.VISIBLE);
                    typeMenuVisible = true;
                }
                break;
            // Tapping the dimmed background only closes the menu. It does nothing when the menu is
            // already closed.
            case R.id.bgView:
                if (typeMenuVisible) {
                    typeLayout.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    typeMenuVisible = false;
                }
                break;
            // Each menu entry closes the menu before leaving, so it is not still open when the
            // user comes back.
            case R.id.llFbsp:// 发布商品
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                typeMenuVisible = false;
                // The save endpoint is handed to AddProductActivity as the "saveProduct" extra.
                Intent addProductIntent = new Intent(context, AddProductActivity.class)
                        .putExtra("saveProduct", "https://api.mall.example/api/product/saveproduct");

                startActivity(addProductIntent);
                break;
            case R.id.llKcgl:// 库存管理
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                typeMenuVisible = false;
                Intent inventoryIntent = new Intent(context, InventorySystemActivity.class);
                startActivity(inventoryIntent);
                break;
            case R.id.llDpsp:// 店铺商品
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                typeMenuVisible = false;
                AppUtils.openUrl(context,
                        "https://h5.mall.example/VShop/VproductagentList");
                break;
            case R.id.llWddp:// 我的店铺
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                typeMenuVisible = false;
                AppUtils.openUrl(context,
                        "https://h5.mall.example/Shop/VShopPreview");
                break;
            case R.id.llSjzx:// 数据中心
                typeLayout.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                typeMenuVisible = false;
                AppUtils.openUrl(context, "https://h5.mall.example/My/datacenter");
                break;
        }
    }

    /**
     * Ticks once a second from the remaining sale time. Each tick writes H, MM and SS into the
     * countdown views on the UI thread.
     */
    class SeckillCountDown extends CountDownTimer {
        /**
         * Kept as fields, but each tick rewrites both before the UI Runnable reads them, so no
         * value carries over between ticks.
         */
        private String minuteStr;
        private String secondStr;

        public SeckillCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the time runs out, only a log line is written. The views keep what the last
            // tick wrote, and the index is not reloaded.
            AppUtils.log(">>>活动已经结束");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates each part. For example, 5405000 ms gives 5405000 / 1000 /
            // 3600 = 1 hour, then (5405000 - 3600000) / 1000 / 60 = 30 minutes, then (1805000 -
            // 1800000) / 1000 = 5 seconds, shown as 1:30:05. Anything under 1000 ms shows 0:00:00.
            long hour = millisUntilFinished / 1000 / 3600;
            long minute = (millisUntilFinished - hour * 1000 * 3600) / 1000 / 60;
            long second = (millisUntilFinished - hour * 1000 * 3600 - minute * 1000 * 60) / 1000;
            minuteStr = String.valueOf(minute);
            secondStr = String.valueOf(second);

            // Minutes and seconds are padded to two digits ("5" becomes "05"). Hours are never
            // padded and can run past two digits.
            if (minuteStr.length() == 1) minuteStr = "0" + minuteStr;
            if (secondStr.length() == 1) secondStr = "0" + secondStr;

            // onTick already runs on the UI thread, so runOnUiThread runs this Runnable at once.
            // It reads the fields just written above.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hourText.setText("" + hour);
                    minuteText.setText("" + minuteStr);
                    secondText.setText("" + secondStr);
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the thread that built
     * the fragment. This is what lets the Timer thread update articleText.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The article Timer only ever sends message 0. Any other code falls through and is
            // ignored.
            if (msg.what == 0) {
                // Returns without animating when no article list is held.
                if (articleList == null) return;
                // The new title is set only when the out-animation ends, and the in-animation
                // starts at that moment. The old text therefore slides out before the next one
                // appears.
                textOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        articleText.startAnimation(textInAnim);
                        // articleIndex is read when the out-animation ends, not when the message
                        // was sent. The title and articleUrl always come from the same index.
                        articleText.setText(articleList.get(articleIndex).getCtitle());
                        articleUrl = articleList.get(articleIndex).getUrl();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The animation runs on the view, and the listener set just above swaps the title
                // when it ends.
                articleText.startAnimation(textOutAnim);
            }
        }
    };

    /**
     * Stops the banner auto-scroll, the sale countdown and the article Timer, and cancels the index
     * request, before passing on to the superclass, so none of them keep firing into this
     * fragment's views. A new view loads the index again.
     */
    @Override
    public void onDestroyView() {
        if (bannerView != null) bannerView.stopTimer();
        if (seckillTimer != null) seckillTimer.cancel();
        if (articleTimer != null) articleTimer.cancel();
        // Cancels every queued or running Volley request tagged with this fragment, which covers
        // the index request because requestIndexInfo tags it with this.
        MyApplication.getRequestQueue().cancelAll(this);
        super.onDestroyView();
    }
}
