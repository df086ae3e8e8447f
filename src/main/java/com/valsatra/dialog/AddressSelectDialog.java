/*
 * Builds a dialog anchored at the bottom of the screen, with three linked wheels for choosing a
 * province, a city and a county from the bundled asset address.json. create inflates the layout,
 * makes cancel and confirm dismiss the dialog, and sizes the window to full width. It then reads
 * and parses the asset, which fills province_list and the two parent-id maps and loads the wheels.
 * Changing the province reloads both lower wheels, and changing the city reloads the county wheel;
 * curProvince is the state the two listeners share.
 */
package com.valsatra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valsatra.R;
import com.valsatra.bean.AddressInfo;
import com.valsatra.widget.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressSelectDialog extends Dialog {

    public AddressSelectDialog(Context context) {
        super(context);
    }

    public AddressSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the context, the parsed address data and the three wheels; each create call builds a
     * new dialog and replaces these fields.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener onConfirmClickListener;
        private DialogInterface.OnCancelListener onCancelListener;

        private WheelView wheelView_province;
        private WheelView wheelView_city;
        private WheelView wheelView_county;

        // JSON解析出的数据
        private List<AddressInfo> province_list = new ArrayList<>();
        /**
         * Maps a province id to its cities, while county_map maps a city id to its counties;
         * JSONParser fills both.
         */
        private HashMap<String, List<AddressInfo>> city_map = new HashMap<>();
        private HashMap<String, List<AddressInfo>> county_map = new HashMap<>();

        /**
         * The province whose cities the city wheel shows; it is set before any listener reads it,
         * so the city listener can look up counties.
         */
        private AddressInfo curProvince;// 当前省

        public Builder(Context context) {
            this.context = context;
        }

        public AddressSelectDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            final AddressSelectDialog dialog = new AddressSelectDialog(context, R.style.address_select_dialog);
            View layout = inflater.inflate(R.layout.dialog_address_select, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            wheelView_province = (WheelView) layout.findViewById(R.id.wheelView_province);
            wheelView_city = (WheelView) layout.findViewById(R.id.wheelView_city);
            wheelView_county = (WheelView) layout.findViewById(R.id.wheelView_county);
            layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The null check guards the window setup; zero decor padding and MATCH_PARENT width
            // let the sheet fill the screen's width at the bottom.
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.address_select_dialog_anim);
                window.getDecorView().setPadding(0, 0, 0, 0);
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            dialog.setContentView(layout);

            // 地址三级联动数据
            getAddressData();
            return dialog;
        }

        /**
         * 从asset获取JSON文本并解析
         */
        private void getAddressData() {
            // Reads in 2048-byte chunks and decodes the whole file once, so no character is split
            // between chunks. On IOException the stack trace is printed, parsing is skipped and the
            // wheels stay empty; the stream is closed in finally either way.
            InputStream is = null;
            try {
                is = context.getAssets().open("address.json");
                byte[] buffer = new byte[2048];
                int length;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((length = is.read(buffer)) > 0) {
                    bytes.write(buffer, 0, length);
                }
                String json = bytes.toString();
                parseAddressJson(json);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 解析地址JSON文本
         *
         * @param json json字符串
         */
        private void parseAddressJson(String json) {
            // Each of the three calls parses the whole JSON text again; area0, area1 and area2
            // must all be present in the asset, or getAsJsonObject returns null and the loop over
            // its entries throws.
            JSONParser jsonParser = new JSONParser();
            province_list = jsonParser.getJSONParserResult(json, "area0");// 获取第一级数据
            city_map = jsonParser.getJSONParserResultArray(json, "area1");// 获取第二级数据
            county_map = jsonParser.getJSONParserResultArray(json, "area2");// 获取第三级数据
            // Fills the wheels only after all three levels are parsed, because the listeners and
            // the first fill read both maps.
            setWheelViewProvince();

        }

        /**
         * Returns province names in province_list order, so a wheel position maps back to a list
         * index; an empty list gives an empty result.
         */
        private List<String> getProvinceStringList() {
            List<String> list = new ArrayList<>();
            if (!province_list.isEmpty()) {
                for (AddressInfo region : province_list) {
                    list.add(region.getCity_name());
                }
            }
            return list;
        }

        /**
         * For a known province id, returns the stored list itself, not a copy; for an unknown id,
         * returns a new empty list, so callers never get null.
         */
        private List<AddressInfo> getSubCity(String region_code) {
            if (!city_map.isEmpty() && city_map.containsKey(region_code)) {
                return city_map.get(region_code);
            } else {
                return new ArrayList<>();// 为空就返回空的arraylist，防止NullPointerException
            }
        }

        /**
         * Takes the city at city_index in the province's city list and returns that city's
         * counties by its id; city_index must be a valid position in that list. An unknown
         * province, or a city with no counties, gives an empty list.
         */
        private List<AddressInfo> getSubCounty(String provinceCode, int city_index) {
            if (!city_map.isEmpty() && city_map.containsKey(provinceCode)) {
                List<AddressInfo> cityList = city_map.get(provinceCode);
                String cityCode = cityList.get(city_index).getId();
                if (!county_map.isEmpty() && county_map.containsKey(cityCode)) {
                    return county_map.get(cityCode);
                }
            }
            return new ArrayList<>();// 为空就返回空的arraylist，防止NullPointerException

        }

        /**
         * Gives the province's city names in list order, so a position on the city wheel matches
         * getSubCounty's city_index; an unknown province gives an empty list.
         */
        private List<String> getCityStringList(String provinceCode) {
            List<String> list = new ArrayList<>();
            if ((getSubCity(provinceCode) != null && (!getSubCity(provinceCode).isEmpty()))) {
                for (AddressInfo region : getSubCity(provinceCode)) {
                    list.add(region.getCity_name());
                }
            }
            return list;
        }

        /**
         * Works like getCityStringList one level down; an unknown province or city gives an empty
         * list.
         */
        private List<String> getCountyStringList(String provinceCode, int city_index) {
            List<String> list = new ArrayList<>();
            if ((getSubCounty(provinceCode, city_index) != null && (!getSubCounty(provinceCode, city_index).isEmpty()))) {
                for (AddressInfo region : getSubCounty(provinceCode, city_index)) {
                    list.add(region.getCity_name());
                }
            }
            return list;
        }

        /**
         * Registers both listeners, then shows the first province, its cities and the first city's
         * counties; province_list must not be empty here.
         */
        private void setWheelViewProvince() {
            wheelView_province.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    super.onSelected(selectedIndex, item);
                    // Treats the wheel's reported index as two more than the list position, so
                    // index 2 selects province_list.get(0) and index 5 selects get(3).
                    curProvince = province_list.get(selectedIndex - 2);
                    String provinceCode = curProvince.getId();
                    List<String> city_list = getCityStringList(provinceCode);
                    wheelView_city.setItems(city_list);
                    // After a province change, loads the counties of the new province's first
                    // city, index 0.
                    List<String> county_list = getCountyStringList(curProvince.getId(), 0);
                    wheelView_county.setItems(county_list);
                }
            });

            wheelView_city.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    super.onSelected(selectedIndex, item);
                    // Uses the same offset of two, so index 2 loads the counties of the current
                    // province's first city; curProvince must already be set, and the initial fill
                    // below sets it.
                    List<String> county_list = getCountyStringList(curProvince.getId(), selectedIndex - 2);
                    wheelView_county.setItems(county_list);
                }
            });

            // Sets curProvince first, because the city and county fills on the next lines read its
            // id.
            curProvince = province_list.get(0);
            wheelView_province.setItems(getProvinceStringList());
            wheelView_city.setItems(getCityStringList(curProvince.getId()));
            wheelView_county.setItems(getCountyStringList(curProvince.getId(), 0));

        }

        // 解析JSON数据
        static class JSONParser {
            /**
             * 解析层级：areaNumber"0"=省 :areaNumber 各个类型地区的父级
             *
             * @return 对应的地区列表
             */
            List<AddressInfo> getJSONParserResult(String JSONString, String areaNumber) {
                // Expects the level to be a JSON object from id to name. For example, {"11":"A"}
                // gives one AddressInfo with id 11 and name A, and entries come out in the order
                // the object's members appear.
                List<AddressInfo> regionList = new ArrayList<>();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = (jsonParser.parse(JSONString)).getAsJsonObject();
                jsonObj = jsonObj.getAsJsonObject(areaNumber);
                for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
                    AddressInfo region = new AddressInfo();
                    region.setCity_name(entry.getValue().getAsString());
                    region.setId(entry.getKey());
                    regionList.add(region);
                }
                return regionList;
            }

            /**
             * 解析层级：areaNumber"0"=省 :areaNumber各个类型地区的父级
             *
             * @return 对应的地区列表，每个子级为 [名称, id]
             */
            public HashMap<String, List<AddressInfo>> getJSONParserResultArray(String JSONString, String areaNumber) {
                // Expects the level to map each parent id to an array of [name, id] pairs. For
                // example, {"11":[["A","1101"]]} puts key 11 in the map with one AddressInfo named
                // A whose id is 1101; a parent with an empty array gets an empty list.
                HashMap<String, List<AddressInfo>> regionMap = new HashMap<>();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = (jsonParser.parse(JSONString)).getAsJsonObject();
                jsonObj = jsonObj.getAsJsonObject(areaNumber);
                for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
                    List<AddressInfo> list = new ArrayList<>();
                    JsonArray array = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        AddressInfo region = new AddressInfo();
                        region.setCity_name(array.get(i).getAsJsonArray().get(0).getAsString());
                        region.setId(array.get(i).getAsJsonArray().get(1).getAsString());
                        list.add(region);
                    }
                    regionMap.put(entry.getKey(), list);
                }
                return regionMap;
            }
        }

    }
}
