package com.ralmerex.model;

/** The presale block of the home page; the same shape as the super-buy block. */
public class Apresale extends AsuperBuy {
}
