package com.ralmerex.adapter;

/**
 * Events of the attribute rows in the filter popups.
 */
public interface AttributeItemEvents {

    interface AttributeClickListener {
        /**
         * A tap on value childIndex of attribute parentIndex.
         */
        void onValueClick(int parentIndex, int childIndex);
    }
}
