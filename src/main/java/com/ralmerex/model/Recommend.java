/*
 * Holds the home page answer as plain fields with getters only. Each getter returns its field as
 * stored, with no copy and no default. So a block missing from the answer reads as null, and a
 * caller must check before using it.
 */
package com.ralmerex.model;

import java.util.List;

/** The home page data. */
public class Recommend {
    private List<Banner> bannerList;
    private List<ArticleInfo> articleList;
    private Aseckill aseckill;
    private AsuperBuy asuperBuy;
    private Apresale apresale;
    private AcouponSeckill acouponSeckill;
    private AgroupBuy agroupBuy;
    /**
     * Typed StrictProduct, which extends AsuperBuy without adding anything, so this block has the
     * same shape as asuperBuy.
     */
    private StrictProduct self;
    private ShopData shop;
    private List<Product> recommendProductList;
    private AclearProduct aclear;

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public List<ArticleInfo> getArticleList() {
        return articleList;
    }

    public Aseckill getAseckill() {
        return aseckill;
    }

    public AsuperBuy getAsuperBuy() {
        return asuperBuy;
    }

    public Apresale getApresale() {
        return apresale;
    }

    public AcouponSeckill getAcouponSeckill() {
        return acouponSeckill;
    }

    public AgroupBuy getAgroupBuy() {
        return agroupBuy;
    }

    public StrictProduct getSelf() {
        return self;
    }

    public ShopData getShop() {
        return shop;
    }

    public List<Product> getRecommendProductList() {
        return recommendProductList;
    }

    public AclearProduct getAclear() {
        return aclear;
    }
}
