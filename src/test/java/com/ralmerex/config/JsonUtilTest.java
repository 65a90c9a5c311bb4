/*
 * Checks how JsonUtil turns answer text into model objects. The address list helper reads the data
 * array out of a whole answer and gives null when the answer is refused or is not JSON. Attribute
 * parsing must give the same fields from the data value as Gson built it and from that value
 * written back to a JSON string. Categories must keep their nested children, and fromJson must
 * accept an org.json JSONObject as well as a string. The tests share no state; each one builds its
 * JSON inline.
 */
package com.ralmerex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralmerex.model.Address;
import com.ralmerex.model.Attribute;
import com.ralmerex.model.Category;
import com.ralmerex.model.ProductData;
import com.ralmerex.model.ResultData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void addressListIsReadFromTheWholeAnswer() {
        // The second entry holds only an id, so a size of 2 shows that a sparse entry is kept and
        // not dropped.
        List<Address> list = JsonUtil.parseAddressList("{\"success\":true,\"data\":[{\"shipaddressId\":501,"
                + "\"shipName\":\"王小丽\",\"regionId\":110105,\"isDefault\":1},{\"shipaddressId\":502}]}");
        assertEquals(2, list.size());
        assertEquals("王小丽", list.get(0).getShipName());
        assertEquals(110105, list.get(0).getRegionId());
        assertEquals(1, list.get(0).getIsDefault());
        // A success:false answer gives null rather than an empty list, and so does text that is
        // not JSON at all, so callers must check for null.
        assertNull(JsonUtil.parseAddressList("{\"success\":false,\"message\":\"no\"}"));
        assertNull(JsonUtil.parseAddressList("<html>"));
    }

    @Test
    public void attributesParseAlikeFromRawDataAndFromTheirCache() {
        ResultData result = JsonUtil.fromJson("{\"success\":true,\"data\":[{\"attributeId\":2,\"inputtype\":0,"
                + "\"attributevalueEntitys\":[{\"attrvalueId\":201,\"attrvalue\":\"5.8\"}]}]}", ResultData.class);
        List<Attribute> raw = JsonUtil.parseAttributes(result.getData());
        // The same data value is turned back into a JSON string, the form a cached copy takes. The
        // loop then requires the raw value and the string to give identical ids, input type and
        // values.
        List<Attribute> cached = JsonUtil.parseAttributes(new Gson().toJson(result.getData()));
        for (List<Attribute> list : Arrays.asList(raw, cached)) {
            assertEquals(2, list.get(0).getAttributeId());
            assertEquals(0, list.get(0).getInputtype());
            assertEquals(201, list.get(0).getAttributevalueEntitys().get(0).getAttrvalueId());
            assertEquals("5.8", list.get(0).getAttributevalueEntitys().get(0).getAttrvalue());
        }
    }

    @Test
    public void categoriesKeepTheirChildren() {
        // The input is a bare array with no success/data wrapper, and the child's pdtTypeId must
        // survive one level down.
        List<Category> list = JsonUtil.parseCategories("[{\"categoryId\":1,\"categoryName\":\"数码\",\"children\":"
                + "[{\"categoryId\":11,\"categoryName\":\"手机\",\"pdtTypeId\":1}]}]");
        Category child = list.get(0).getChildren().get(0);
        assertEquals(11, child.getCategoryId());
        assertEquals(1, child.getPdtTypeId());
        assertEquals("手机", child.getCategoryName());
    }

    @Test
    public void answersAreReadFromJsonObjectsAndUnreadableDataIsNull() throws Exception {
        ResultData result = JsonUtil.fromJson(new JSONObject("{\"success\":true,\"data\":{\"total\":33,\"rows\":"
                + "[{\"productId\":7,\"price\":12.5}]}}"), ResultData.class);
        assertTrue(result.isSuccess());
        // The data value of the outer answer is parsed a second time, into ProductData, to reach
        // the total and the rows.
        ProductData data = JsonUtil.fromJson(result.getData(), ProductData.class);
        assertEquals(33, data.getTotal());
        assertEquals(7, data.getRows().get(0).getProductId());
        // Null input, and a JSON array where an object is expected, both give null instead of
        // throwing.
        assertNull(JsonUtil.fromJson(null, ProductData.class));
        assertNull(JsonUtil.fromJson("[1,2]", ProductData.class));
    }
}
