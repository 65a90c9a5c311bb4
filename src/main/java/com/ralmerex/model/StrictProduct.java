package com.ralmerex.model;

/** The self-run block of the home page; the same shape as the super-buy block. */
public class StrictProduct extends AsuperBuy {
}
