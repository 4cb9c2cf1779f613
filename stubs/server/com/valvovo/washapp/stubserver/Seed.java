// Stand-in replacement of the app's API server: the catalogue seed data it loads at start.
package com.valvovo.washapp.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Seed {

    private static final String JSON = "{signup_credits:50,"
            + "emirates:[{id:1,name:'Dubai'},{id:2,name:'Sharjah'}],"
            + "areas:["
            + "{id:1,area:'Al Barsha',emirate_id:1,lat:25.1136,lng:55.1963,pickup_price:0,drop_off_price:0},"
            + "{id:2,area:'Deira',emirate_id:1,lat:25.2711,lng:55.3075,pickup_price:0,drop_off_price:0},"
            + "{id:3,area:'Jumeirah',emirate_id:1,lat:25.2048,lng:55.2708,pickup_price:0,drop_off_price:0},"
            + "{id:4,area:'Al Majaz',emirate_id:2,lat:25.3236,lng:55.3872,pickup_price:0,drop_off_price:0},"
            + "{id:5,area:'Al Nahda',emirate_id:2,lat:25.3003,lng:55.3752,pickup_price:0,drop_off_price:0}],"
            + "categories:[{id:1,name:'Wash & Iron',image:'cat_wash.png'},{id:2,name:'Dry Clean',image:'cat_dry.png'},"
            + "{id:3,name:'Iron Only',image:'cat_iron.png'}],"
            + "products:["
            + "{id:1,name:'Shirt',image:'shirt.png',category_id:1,regular_price:6,urgent_price:10},"
            + "{id:2,name:'T-Shirt',image:'tshirt.png',category_id:1,regular_price:5,urgent_price:8},"
            + "{id:3,name:'Trousers',image:'trousers.png',category_id:1,regular_price:7,urgent_price:11},"
            + "{id:4,name:'Bed Sheet',image:'bedsheet.png',category_id:1,regular_price:12,urgent_price:18},"
            + "{id:5,name:'Suit',image:'suit.png',category_id:2,regular_price:30,urgent_price:45},"
            + "{id:6,name:'Dress',image:'dress.png',category_id:2,regular_price:25,urgent_price:38},"
            + "{id:7,name:'Jacket',image:'jacket.png',category_id:2,regular_price:28,urgent_price:40},"
            + "{id:8,name:'Abaya',image:'abaya.png',category_id:2,regular_price:20,urgent_price:30},"
            + "{id:9,name:'Shirt',image:'shirt.png',category_id:3,regular_price:3,urgent_price:5},"
            + "{id:10,name:'Trousers',image:'trousers.png',category_id:3,regular_price:4,urgent_price:6},"
            + "{id:11,name:'Kandura',image:'kandura.png',category_id:3,regular_price:5,urgent_price:8},"
            + "{id:12,name:'Dress',image:'dress.png',category_id:3,regular_price:5,urgent_price:8}],"
            + "laundries:["
            + "{id:1,name:'Sparkle Laundry',logo:'sparkle.png',badge:'badge_top.png',slogan:'Fresh every time',"
            + "address:'Al Barsha 1',building_name:'Sky Tower',shop_no:'12',postal_code:'00000',area_id:1,emirate_id:1,"
            + "lat:25.1136,lng:55.1963,_areas:[1,2,3],_urgent:true,_prices:{1:[6,10],2:[5,8],3:[7,11],4:[12,18],"
            + "5:[30,45],6:[25,38],7:[28,40],8:[20,30],9:[3,5],10:[4,6],11:[5,8],12:[5,8]}},"
            + "{id:2,name:'Fresh Fold',logo:'freshfold.png',badge:null,slogan:'Folded with care',"
            + "address:'Al Barsha 2',building_name:'Palm Plaza',shop_no:'4',postal_code:'00000',area_id:1,emirate_id:1,"
            + "lat:25.1100,lng:55.2000,_areas:[1,4],_urgent:false,_prices:{1:[5,9],2:[4,7],3:[6,10],4:[10,16],"
            + "9:[3,5],10:[3,5],11:[4,7]}},"
            + "{id:3,name:'Pure Press',logo:'purepress.png',badge:'badge_new.png',slogan:'Pressed to perfection',"
            + "address:'Al Majaz 3',building_name:'Corniche Building',shop_no:'7',postal_code:'00000',area_id:4,"
            + "emirate_id:2,lat:25.3236,lng:55.3872,_areas:[4,5],_urgent:true,_prices:{5:[28,42],6:[24,36],"
            + "7:[26,39],8:[19,29],9:[3,5],10:[4,6],11:[5,8],12:[5,8]}}],"
            + "time_slots:[{id:1,time_slot:'08:00 AM - 10:00 AM'},{id:2,time_slot:'10:00 AM - 12:00 PM'},"
            + "{id:3,time_slot:'12:00 PM - 02:00 PM'},{id:4,time_slot:'02:00 PM - 04:00 PM'},"
            + "{id:5,time_slot:'04:00 PM - 06:00 PM'},{id:6,time_slot:'06:00 PM - 08:00 PM'}],"
            + "preferrences:[{id:1,preferrence:'Folded'},{id:2,preferrence:'On hanger'},{id:3,preferrence:'No starch'}],"
            + "banners:[{id:1,image:'banner1.png'},{id:2,image:'banner2.png'},{id:3,image:'banner3.png'}],"
            + "services:[{id:1,name:'Wash & Iron',image:'svc_wash.png'},{id:2,name:'Dry Clean',image:'svc_dry.png'},"
            + "{id:3,name:'Iron Only',image:'svc_iron.png'},{id:4,name:'Urgent',image:'svc_urgent.png'}],"
            + "days:[{id:1,day:2,service_type:1},{id:2,day:1,service_type:2}],"
            + "coupons:[{code:'WELCOME10',percent:10},{code:'FLAT20',flat:20}]}";

    private Seed() {
    }

    static JsonObject load() {
        return new JsonParser().parse(JSON).getAsJsonObject();
    }
}
