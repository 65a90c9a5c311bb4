package com.ralmerex.model;

/** A product of an activity block; its row shows what a product row shows. */
public class ActivityProduct extends Product {
}
