/*
 * Holds the app's fixed configuration as public static final values: the language code, image
 * bases, store endpoints built from one root, API endpoints chosen by an action parameter, and two
 * pager timings. Nothing here runs at startup beyond string joining, and no value changes while
 * the app runs.
 */
package competition.action.optimalsolutionjo.com.competitionaction.constant;

public class constants {

    /**
     * langText is separate from the paths below, which each spell out their own "en/" segment, so
     * changing it alone leaves every store URL unchanged.
     */
    public static final String langText ="en" ;
    /**
     * imgPathURL and imgPATH hold the same string, so code using either one resolves against the
     * same image base.
     */
    public static  final String imgPathURL="http://203.0.113.10/store-api/backend/admin/img/";
    public static final String imgPATH="http://203.0.113.10/store-api/backend/admin/img/";
    public static final String defImgURL="http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg";
    public static final String def1ImgURL="https://image.ibb.co/dxcK2v/defimg.jpg";
    public static final String shippingImgURL="https://image.ibb.co/fRzJUa/Untitled_1.png";

    //NETWORK URL
    public static final String RootURl="https://shop.example/index.php/";
    /**
     * RootURl and each suffix are literals, so every joined value here is a compile-time constant
     * that Java inlines into the classes that read it; after changing RootURl, those classes must
     * be recompiled too or they keep the old string.
     */
    public static final String SpecialURL=RootURl+"en/appdata/index/offer";
    /**
     * The value ends with "product_id=", so a caller appends the product id directly, with no
     * separator.
     */
    public static final String itemDetURL=RootURl+"en/appdata/index/productdetails?product_id=";
    /**
     * Ends with "category_id=", so the category id is appended as the parameter's value.
     */
    public static  final String subCatURl=RootURl+"en/appdata/index/products?category_id=";


    public static  final String categoriesURL=RootURl+"en/appdata/index/newcategories";
    /**
     * Unlike its neighbours, this path ends with a slash, so anything appended becomes a new path
     * segment rather than a query value.
     */
    public static final String cartItemURL=RootURl+"en/appdata/cart/getcart/";
    public static  final String cityURL=RootURl+"en/appdata/cart/getcityshipping";
    public static  final String addCartURL=RootURl+"en/appdata/cart/add";
    /**
     * Despite the name, rmvCartURL targets the cart "update" action, while removeCartURL below
     * targets "delete".
     */
    public static  final String rmvCartURL=RootURl+"en/appdata/cart/update";
    public static final String removeCartURL=RootURl+"en/appdata/cart/delete";

    public static final String removeWishURL=RootURl+"en/appdata/index/removewishlist";
    public static final String addWishURL=RootURl+"en/appdata/index/addwishlist";
    public static final String getWishURL=RootURl+"en/appdata/index/displaywishlist";
    public static final String vifURL=RootURl+"en/appdata/index/varcod";


    public static final String regURL=RootURl+"en/appdata/index/register";
    public static final String getcode=RootURl+"en/appdata/index/getcode";

    public static final String loginURL=RootURl+"en/appdata/index/login";
    public static final String facLoginURL=RootURl+"en/appdata/index/loginsocial";
    public static final String updateProfileURL=RootURl+"en/appdata/member/editprofile";
    public static final String updatePassURL=RootURl+"en/appdata/index/changepassword";
    public static final String getWalletURl=RootURl+"en/appdata/member/viewprofile";
    public static final String checksaveprofile=RootURl+"en/appdata/index/checksaveprofile";
    public static final String saveprofile=RootURl+"en/appdata/index/saveprofile";
    public static final String forgetpassword=RootURl+"en/appdata/index/forgetpassword";
    public static final String historycredit=RootURl+"en/appdata/index/historycredit";
    public static final String beSalesmanURL=RootURl+"en/customer/account/login";

    public static  final String placeOrderURL=RootURl+"en/appdata/checkout/placeorder";
    public static  final String paymentURL=RootURl+"en/appdata/cart/getPaymentMethods";
    public static final String getOrderURL=RootURl+"en/appdata/index/orderhistory";
    public static final String getOrderDetURL=RootURl+"en/appdata/index/orderdetails";
    public static  final String getShippingURL=RootURl+"en/appdata/cart/getShippingMethods";

    public static final String getAuctionURL=RootURl+"en/appdata/index/getlistauction";
    public static final String myAuctionURL=RootURl+"en/appdata/index/getauctionbid";
    public static final String bidAuctionURL=RootURl+"en/appdata/index/bid";
    /**
     * products and searchURL resolve to the same endpoint, so the two names are interchangeable.
     */
    public static final String products=RootURl+"en/appdata/index/products";


    public static final String getReviewURL=RootURl+"en/appdata/review/getreviews";
    public static final String setRevURL=RootURl+"en/appdata/review/addreview";
    public static final String ordercode=RootURl+"en/appdata/index/ordercode";
    public static final String newpost=RootURl+"en/appdata/index/newpost";
    public static final String manageproduct=RootURl+"en/appdata/index/manageproduct";
    public static final String deleteAdv=RootURl+"en/appdata/index/delete";
    public static final String editpost=RootURl+"en/appdata/index/editpost";


    public static  final String searchURL=RootURl+"en/appdata/index/products";

    //FACEBOOK
    public static  final String preFaceImageURL="http://graph.facebook.com/";
    /**
     * preFaceImageURL ends with a slash and this suffix starts with one, so something must be
     * placed between them when they are joined.
     */
    public static  final String postFaceImageURL="/picture?type=large";



    /**
     * Each API constant is one complete URL: the backend action is chosen by the action query
     * parameter, and the token_id parameter is already written into the string.
     */
    public static final String competitionURl="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=getCompetition&token_id=YOUR_TOKEN_ID";
    public static final String getNews="http://203.0.113.10/store-api/backend/api/api.php?type=api&action=getNews&token_id=YOUR_TOKEN_ID";
    public static final String getNewsSlider="http://203.0.113.10/store-api/backend/api/api.php?type=api&action=getNewsSlider&token_id=YOUR_TOKEN_ID";
    public static final String getPollsURL="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=getPolls&token_id=YOUR_TOKEN_ID";
    public static final String setPollsURL="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=setAnswerPol&token_id=YOUR_TOKEN_ID";
    public static final String setAnswerURL="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=setAnswer&token_id=YOUR_TOKEN_ID";
    /**
     * Unlike the constants around it, getUserPoints has no token_id parameter in its string.
     */
    public static final String getUserPoints="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=getUserPoints";
    public static final String getPointURL="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=getPoints&token_id=YOUR_TOKEN_ID";
    public static final String updateRegId="https://203.0.113.10/store-api/backend/api/api.php?type=api&action=updateRegId&token_id=YOUR_TOKEN_ID";
    public static final String imgURL="http://203.0.113.10/store-api/backend/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";

    /**
     * SpeedPager and DelayPager are both 3000; the unit is set by the code that reads them.
     */
    public static  final int SpeedPager=3000;
    public static  final int DelayPager=3000;

}
