/*
 * Collects the server endpoints as string constants: a base address in Host, relative paths that
 * each begin with a slash, and a few complete page addresses. The paths come in parallel families
 * that share a stem and differ by suffix, such as _list, _detail, _get, _cancel and _sure. A
 * second family repeats the stems with an extra p. The default Host ends without a slash and each
 * relative path starts with one, so Host plus a path yields exactly one separator.
 */
package wang.tianxiadatong.app.api;

/**
 * Holds only static fields. The relative paths are compile-time constants, which Java inlines into
 * the classes that read them, so changing one means recompiling those classes and not just this
 * one.
 */
public class API {
    /**
     * Not a compile-time constant: it is read from the api.host system property once, when this
     * class is initialized, and falls back to the built-in default. Setting the property later has
     * no effect.
     */
    public static final String Host = System.getProperty("api.host", "https://api.helpapp.example/api");  //接口路由地址
    /**
     * 图片上传
     */
    public static final String UpLoadImageFunction = "/upload";
    /**
     * 用户登录
     */
    public static final String loginFunction = "/login";
    public static final String login_codeFunction = "/login_by_code";
    /**
     * 用户注册
     */
    public static final String registerFunction = "/register";
    public static final String sendCodeFunction = "/verification_code";
    /**
     * 首页接口
     */
    public static final String getHomeHelpDataFunction = "/ask_for_help";
    public static final String getHomeWheelDataFunction = "/wheel";
    public static final String getHomeThankDataFunction = "/thank";
    public static final String getHomeHelpOtherDataFunction = "/help_other";
    /**
     * 任务列表与详情
     */
    public static final String getQRBSDataListFunction = "/help_list";
    public static final String getSJBMDataListFunction = "/pickup_list";
    public static final String getXSXRDataListFunction = "/seek_list";
    public static final String getXWXXDataListFunction = "/hope_list";
    public static final String getPKZZDataListFunction = "/poor_list";
    public static final String getDBZCDataListFunction = "/patient_list";
    public static final String getXQQRDetailsFunction = "/help_detail";
    public static final String getXQSJDetailsFunction = "/pickup_detail";
    public static final String getXQXRDetailsFunction = "/seek_detail";
    public static final String getXQXWDetailsFunction = "/hope_detail";
    public static final String getXQPKDetailsFunction = "/poor_detail";
    public static final String getXQDBDetailsFunction = "/patient_detail";

    /**
     * Each path here differs from its counterpart above only by the extra p before the suffix
     * (help_list versus helpp_list). A one-letter slip therefore reaches the other family instead
     * of failing.
     */
    public static final String getQRBSBZDataListFunction = "/helpp_list";
    public static final String getSJBMBZDataListFunction = "/pickupp_list";
    public static final String getXSXRBZDataListFunction = "/seekp_list";
    public static final String getXWXXBZDataListFunction = "/hopep_list";
    public static final String getPKZZBZDataListFunction = "/poorp_list";
    public static final String getDBZCBZDataListFunction = "/patientp_list";
    public static final String getBZBRDetailsFunction = "/helpp_detail";
    public static final String getBZSJDetailsFunction = "/pickupp_detail";
    public static final String getBZXRDetailsFunction = "/seekp_detail";
    public static final String getBZXWDetailsFunction = "/hopep_detail";
    public static final String getBZPKDetailsFunction = "/poorp_detail";
    public static final String getBZDBDetailsFunction = "/patientp_detail";

    /**
     * Each path is a stem plus _get; the Java names use an XQ prefix while the paths reuse the
     * list stems.
     */
    public static final String acceptXQQRFunction = "/help_get";
    public static final String acceptXQSJFunction = "/pickup_get";
    public static final String acceptXQXRFunction = "/seek_get";
    public static final String acceptXQXWFunction = "/hope_get";
    public static final String acceptXQPKFunction = "/poor_get";
    public static final String acceptXQDBFunction = "/patient_get";

    /**
     * The last three Java names switch from a BZ prefix to Help while their paths keep the
     * stem-p-_get pattern, so search by path rather than by name prefix.
     */
    public static final String acceptBZBRFunction = "/helpp_get";
    public static final String acceptBZSJFunction = "/pickupp_get";
    public static final String acceptBZXRFunction = "/seekp_get";
    public static final String acceptHelpXWFunction = "/hopep_get";
    public static final String acceptHelpPKFunction = "/poorp_get";
    public static final String acceptHelpDBFunction = "/patientp_get";

    /**
     * This group and the matching sure group cover only the first three stems, while the p-family
     * cancel and sure groups cover all six.
     */
    public static final String cancelXQBSOrderFunction = "/help_cancel";
    public static final String cancelXQSJOrderFunction = "/pickup_cancel";
    public static final String cancelXQXROrderFunction = "/seek_cancel";

    public static final String cancelBZBRFunction = "/helpp_cancel";
    public static final String cancelBZSJFunction = "/pickupp_cancel";
    public static final String cancelBZXRFunction = "/seekp_cancel";
    public static final String cancelBZXWFunction = "/hopep_cancel";
    public static final String cancelBZPKFunction = "/poorp_cancel";
    public static final String cancelBZDBFunction = "/patientp_cancel";

    public static final String sureXQBSOrderFunction = "/help_sure";
    public static final String sureXQSJOrderFunction = "/pickup_sure";
    public static final String sureXQXROrderFunction = "/seek_sure";

    public static final String sureBZBRFunction = "/helpp_sure";
    public static final String sureBZSJFunction = "/pickupp_sure";
    public static final String sureBZXRFunction = "/seekp_sure";
    public static final String sureBZXWFunction = "/hopep_sure";
    public static final String sureBZPKFunction = "/poorp_sure";
    public static final String sureBZDBFunction = "/patientp_sure";

    /**
     * Stands outside the stem families.
     */
    public static final String getEvaluateDetailsFunction = "/evaluation_detail";
    /**
     * 发布帮助任务
     */
    public static final String publishXQQRFunction = "/help";
    public static final String publishXQSJFunction = "/pickup";
    public static final String publishXQXSFunction = "/seek";
    public static final String publishXQXWFunction = "/hope";
    public static final String publishXQPKFunction = "/poor";
    public static final String publishXQDBFunction = "/patient";

    /**
     * The same bare-stem rule applies to the p family.
     */
    public static final String publishBZBRFunction = "/helpp";
    public static final String publishBZSJFunction = "/pickupp";
    public static final String publishBZXSFunction = "/seekp";
    public static final String publishBZXWFunction = "/hopep";
    public static final String publishBZPKFunction = "/poorp";
    public static final String publishBZDBFunction = "/patientp";
    /**
     * 发布感恩圈
     */
    public static final String publishGNQFunction = "/thanks";

    public static final String acceptGEQFunction = "/thanks_get";
    public static final String cancelGEQFunction = "/thanks_cancel";
    public static final String sureGEQFunction = "/thanks_sure";

    public static final String getGNQDetailsFunction = "/thanks_detail";
    /**
     * 个人详情
     */
    public static final String getUserInfoFunction = "/user_info";
    public static final String setUserInfoFunction = "/user_info_update";
    public static final String changePasswordFunction = "/update_password";
    public static final String getYEBDataFunction = "/balance_detail";
    public static final String getYEBListFunction = "/balance_list";
    public static final String inYEBFunction = "/balance_in";
    public static final String outYEBFunction = "/balance_out";
    public static final String upDateLocationFunction = "/address_update";

    public static final String getThankListFunction = "/thanks_list";
    public static final String getHelpListFunction = "/donate_list";
    public static final String helpOtherFunction = "/help_other_certification";
    public static final String getRongImInfoFunction = "/user_im_info";
    public static final String getOtherInfoFunction = "/user_info_by_id";
    /**
     * 我的认证
     */
    public static final String getRenZhengStateFunction = "/user_search_certify";
    public static final String getRenZhengFunction = "/user_certify";
    public static final String getZMListFunction = "/help_certification_list";
    /**
     * 我的发布
     */
    public static final String getMyPublishFunction = "/my_release_task";
    /**
     * Same path as getMyPublishFunction without the my_ prefix; the two must stay distinct.
     */
    public static final String getOtherOrderFunction = "/release_task";
    public static final String cancelOrderFunction = "/cancel_task";
    public static final String getOtherEvaluateFunction = "/evaluation_list";
    public static final String getServiceFunction = "/service";
    public static final String sureOrderFunction = "/accept_task";
    public static final String getEvaluateForMeFunction = "/evaluation_to_me";
    public static final String getEvaluateForOtherFunction = "/evaluation_me_to";
    public static final String evaluationFunction = "/evaluation";
    public static final String deleteCommentFunction = "/evaluation_delete";
    public static final String changeCommentFunction = "/evaluation_update";
    /**
     * 我的领取
     */
    public static final String getMyAcceptListFunction = "/my_get_task";
    /**
     * 修改登录信息
     */
    public static final String getLoginInfoFunction = "/login_info_list";
    public static final String upLoginInfoFunction = "/login_info";
    /**
     * 文档页面
     */
    public static final String getTextFunction = "/center/pages";
    /**
     * 客服聊天
     */
    public static final String CustomerService = "https://www.sobot.com/chat/h5/index.html?" +
            "sysNum=YOUR_SOBOT_SYS_NUM&" +
            "channelFlag=2";
    /**
     * 钱包
     */
    public static final String getWalletFunction = "/wallet";
    public static final String getWalletListFunction = "/wallet_log";
    public static final String getAccountDetailFunction = "/wallet_log_detail";
    public static final String withdrawFunction = "/transfer";
    /**
     * 获取版本信息
     */
    public static final String getVersionFunction = "/center/app_lv";
    public static final String complaintFunction = "/task_report"; //举报和投诉
    /**
     * 支付宝支付
     */
    public static final String getAlipayInfoFunction = "/pay";
    /**
     * 微信支付
     */
    public static final String getWXPayInfoFunction = "/wechat_pay";
    /**
     * 评论与点赞
     */
    public static final String getPLFunction = "/task_comment_list";
    public static final String addPLFunction = "/task_comment";
    public static final String delPLFunction = "/task_comment_del";
    public static final String getPLDetailsFunction = "/task_comment_info";

    /**
     * Each like path has an unlike partner: task_zan with task_zandel, and czan_add with czan_del.
     */
    public static final String likeFunction = "/task_zan";
    public static final String unLikeFunction = "/task_zandel";
    public static final String plLikeFunction = "/czan_add";
    public static final String plUnLikeFunction = "/czan_del";


    public static final String getRefreshListFunction = "/refresh";  //刷新列表
    public static final String buyRefreshTopFunction = "/task_refresh_buy";  //购买刷新
    public static final String getTopListFunction = "/stop";  //置顶列表
    public static final String buyTopFunction = "/task_top_buy"; //购买置顶
    public static final String getMyCollectionListFunction = "/collection_list";  //获取收藏夹列表
    public static final String collectionFunction = "/collection";    //收藏夹
    public static final String cancelCollectionFunction = "/collection_cancel";  //取消收藏
    public static final String refreshFunction = "/task_refresh";  //刷新订单
    public static final String getMessageFunction = "/unread_msg";  //获取未读消息
    /**
     * 搜索
     */
    public static final String searchFunction = "/search_task";   //搜索接口
    /**
     * H5页面
     */
    public static final String ptjs = "http://m.helpapp.example/pages/person-service/appIntroduce.html"; //平台介绍
    public static final String fwxy = "http://m.helpapp.example/pages/person-service/appprotocol.html"; //服务协议
    public static final String yszc = "http://m.helpapp.example/pages/person-service/appprivacy.html";  //隐私政策
    public static final String cjwt = "http://m.helpapp.example/pages/problem/problem.html";  //常见问题
    public static final String wjdc = "http://m.helpapp.example/pages/person-service/question.html";  //问卷调查
    public static final String wyhz = "http://m.helpapp.example/pages/person-service/cooperate.html"; //我要合作
    public static final String wyjb = "http://m.helpapp.example/pages/problem/reporte.html";  //我要举报
    public static final String wyyp = "http://m.helpapp.example/pages/person-service/my-application.html";
    public static final String yqhy = "http://m.helpapp.example/pages/person-service/invi-friends.html";//邀请好友
    public static final String wdyq = "http://m.helpapp.example/pages/person-service/my-invitation.html";//我的邀请
    public static final String yjfk = "http://m.helpapp.example/pages/person-service/my-suggestion.html";//意见反馈


    /**
     * Shares the user_im stem with getRongImInfoFunction's user_im_info path.
     */
    public static final String upUserIMInfo = "/user_im_update";  //上传聊天的信息

    /**
     * 凭证
     */
    public static final String getVoucherFunction = "/pz_sel";
    public static final String addVoucherFunction = "/pz_add";

    /**
     * Follows the task_ prefix used by likeFunction and refreshFunction.
     */
    public static final String addZFNumberFunction = "/task_zf";  //分享数量增加
}
