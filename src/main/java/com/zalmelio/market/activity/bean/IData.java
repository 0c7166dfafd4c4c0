/*
 * Gathers shared constants: storage folders under the external storage root, broadcast action and
 * intent extra keys, list and type codes, and request URL templates for several video, live and
 * radio sources. Many URL constants carry %s slots for String.format, which fills them in order,
 * so arguments must match the slot count and order. Others end in "?", "=" or "/" and are
 * completed by appending parameters or ids. The folder paths are built once, when the class is
 * initialized.
 */
package com.zalmelio.market.activity.bean;

import android.os.Environment;

/**
 * Has only static fields and no methods, so members are read as IData.NAME.
 */
public class IData {
    /**
     * SDCARD is read once at class initialization; because the folder strings below are joined at
     * that moment, assigning SDCARD later does not change them.
     */
    public static String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();//外部存储根目录
    /**
     * Each folder ends with "/", so a file name can be appended directly, as in
     * DEFAULT_DOWNLOADE_FOLDER + "a.mp4".
     */
    public static String DEFAULT_DOWNLOADE_FOLDER=SDCARD + "/tv/player/download/";//默认下载目录
    public static String DEFAULT_DISK_CACHE = SDCARD + "/tv/player/cache/"; //默认缓存目录
    public static String DEFAULT_FILES_CACHE = SDCARD + "/tv/player/files/";//默认文件目录

    public static final String DEFAULT_PN="18";
    /**
     * Same value as LISTTYPE_HOT, so the default list type is the LISTTYPE_HOT code.
     */
    public static final String DEFAULT_LISTTYPE="2";
    //下载监听广播IData.ACTION_DOWNLOAD
    public static final String ACTION_DOWNLOAD = "com.zalmelio.nbplayer.ACTION_DOWNLOAD";
    //下载推荐的广播
    public static final String ACTION_DOWNLOAD_TUIJIAN = "com.zalmelio.nbplayer.ACTION_DOWNLOAD_TUIJIAN";
    public static final String FIX_IMG_FILE = "file://";
    public static final String FIX_IMG_MEDIA = "media://";
    /**
     * Senders and receivers have to use the same action string, so both sides should reference
     * these constants rather than literals.
     */
    public static final String ACTION_IMAGE_CHANGED = "com.zalmelio.nbplayer.ACTION_IMAGE_CHANGED";
    public static final String ACTION_SEARCH = "com.zalmelio.nbplayer.ACTION_SEARCH";
    /**
     * Each EXTRA_ key equals its own name; the keys must stay distinct, or two extras in one
     * Intent would overwrite each other.
     */
    public static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_CVID = "EXTRA_CVID";
    public static final String EXTRA_DIR = "EXTRA_DIR";
    public static final String EXTRA_DATA="EXTRA_DATA";
    public static final String EXTRA_PLATFORM="EXTRA_PLATFORM";
    public static final String PLATFORM_QQ="PLATFORM_QQ";
    public static final String PLATFORM_YOUKU="PLATFORM_YOUKU";
    public static final String PLATFORM_PPTV="PLATFORM_PPTV";
    public static final String PLATFORM_LESHI="PLATFORM_LESHI";
    public static final String PLATFORM_LIVE="PLATFORM_LIVE";
    public static final String EXTRA_TYPE="EXTRA_TYPE";
    public static final String EXTRA_SEARCH="EXTRA_SEARCH";
    public static final String EXTRA_SHOW="EXTRA_SHOW";
    public static final String EXTRA_TITLE="EXTRA_TITLE";
    public static final String ACTION_TYPE = "com.zalmelio.nbplayer.ACTION_TYPE";
    /**
     * List type codes are kept as strings, "1" to "3", not ints.
     */
    public static final String LISTTYPE_NEW = "1";
    public static final String LISTTYPE_HOT = "2";
    public static final String LISTTYPE_FEN = "3";
    /**
     * SimpleDateFormat-style pattern: MM is the month and mm the minute, and HH gives hours 0 to
     * 23.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TYPE_ONLINE = "TYPE_ONLINE";
    public static final String TYPE_HUIKAN = "TYPE_HUIKAN";
    public static final String TYPE_YUYUE = "TYPE_YUYUE";
    public static final String TYPE_LOCAL = "TYPE_LOCAL";
    public static final String TYPE_LIVE = "TYPE_LIVE";
    public static final String TYPE_NEWLIVE = "TYPE_NEWLIVE";
    /**
     * Scheme prefix for turning a bare host or path into a full URL.
     */
    public static final String HTTP = "http://";
    public static final String EXTRA_NEWLIVE="EXTRA_NEWLIVE";
    public static final String EXTRA_DOWNINFO="EXTRA_DOWNINFO";
    public static final String EXTRA_VID="EXTRA_VID";
    public static final String REFERER="http://imgcache.qq.com/tencentvideo_v1/player/TencentPlayer.swf?max_age=86400&v=20140917";
    //qq视频专辑id search_all_info 中的id
    public static final String URL_QQVIDEO_DETAILS = "http://data.video.qq.com/fcgi-bin/data?";
    //根据search_all_info 中的id 获得视频更详细的数据
    public static final String URL_QQVIDEO_MESSAGE="http://data.video.qq.com/fcgi-bin/cover/video_list?";
    //qq视频解析地址B.
    public static final String URL_QQVIDEO_PLAY="http://video.dispatch.tc.qq.com/";
    //qq视频真实播放地址
    public static final String URL_QQVIDEO_PLAY_ADDR="http://video.dispatch.tc.qq.com/";
    //qq视频解析地址B.
    @Deprecated
    public static final String URL_QQVIDEO_DOWNLOAD="http://vv.video.qq.com/geturl?";
    //qq视频解析地址B.
    public static final String URL_QQVIDEO_VKEY="http://vv.video.qq.com/getclip?";
    //qq视频解析地址A.
    public static final String URL_QQVIDEO_ADDR="http://vv.video.qq.com/getinfo?";
    //qq视频解析地址A.
    @Deprecated
    public static final String URL_QQVIDEO_CACHE="http://cache.tv.qq.com/qqplayerout.swf?";
    //qq视频数据来源
    public static final String URL_QQDATA_OUT="http://mobile.video.qq.com/fcgi-bin/dout_aphone?";
    //qq视频网页
    public static final String URL_QQVIDEO_THML = "http://v.qq.com/cover/";
    //qq视频搜索
    public static final String URL_QQSEARCH="http://s.video.qq.com/srh_portal?";
    //PPTV 数据列表地址
    public static final String URL_PPTV_DATA="http://epg.api.pptv.com/list.api?auth=%s&appver=4.1.0&canal=82&userLevel=0&virtual=1&platform=android3&s=%s&order=%s&c=15&vt=3,21&ver=2&type=%s&appid=com.pplive.androidphone&appplt=aph&format=json";
    //PPTV 视频详情地址
    public static final String URL_PPTV_DETAIL="http://epg.api.pptv.com/detail.api?auth=%s&canal=82&userLevel=0&appid=com.pplive.androidphone&appver=4.1.0&appplt=aph&vid=%s&series=1&virtual=1&ver=2&platform=android3&format=json";
    //PPTV 视频剧集地址
    public static final String URL_PPTV_MESSAGE="http://epg.api.pptv.com/getvchannel?platform=android3&infoid=%s&siteid=3&pagesize=%s&nowpage=%s&format=json";
    //PPTV视频详细信息地址
    public static final String URL_PPTV_VIDEOINFO="http://epg.api.pptv.com/getvchannel?platform=android3&pagesize=%s&infoid=%s&siteid=3&nowpage=%s&format=json";
    //PPTV视频地址A
    public static final String URL_PPTV_VIDEOADDR="http://play.api.pptv.com/boxplay.api?auth=%s&userLevel=1&content=need_drag&id=%s&platform=android3&param=userType=0&k_ver=1.1.0.8442&sv=4.1.0&ver=1&type=phone.android&gslbversion=2";
    //PPTV播放视频地址B
    public static final String URL_PPTV_PLAYADDR="http://%s/%s/%s?platform=android3&type=phone.android&sv=4.1.0&sdk=1&channel=161&content=need_drag&auth=%s&k=%s&agent=ppap&vvid=%s";
    /**
     * Three %s slots, in order for devid, markid and pageid.
     */
    public static final String URL_LESHI_DATA="http://dynamic.meizi.app.m.letv.com/android/dynamic.php?history=&uid=&devid=%s&mod=mob&ctl=channelindex55&pcode=010110106&act=index&version=5.5.4&markid=%s&pageid=%s";
    /**
     * Three %s slots inside the path, in order for id, b and s.
     */
    public static final String URL_LESHI_MESSAGE="http://static.meizi.app.m.letv.com/android/mod/mob/ctl/albumvlist/act/detail/id/%s/vid/0/b/%s/s/%s/pcode/010110106/version/5.5.4.mindex.html";

    /**
     * Nine %s slots, in order pid, guid, mac, imei, cid, sub_channel_id, sub_channel_type, filter
     * and pg; String.format throws MissingFormatArgumentException if fewer arguments are passed.
     */
    public static final String URL_YOUKU_DATA="http://api.mobile.youku.com/layout/android/channel/subpage?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&network=WIFI&cid=%s&sub_channel_id=%s&sub_channel_type=%s&filter=%s&ob=2&show_game_information=1&pg=%s";
    /**
     * Eight %s slots: the first sits in the path, followed by pid, guid, mac, imei, brand, btype
     * and pg.
     */
    public static final String URL_YOUKU_SEARCH_ZHONGHE="http://search.api.3g.youku.com/videos/search/%s?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&&network=WIFI&format=&cid=&seconds=0&seconds_end=0&ob=0&brand=%s&btype=%s&pg=%s&kref=???";
    /**
     * Seven %s slots: one in the path, then pid, guid, mac, imei, brand and btype.
     */
    public static final String URL_YOUKU_SEARCH_JINGPIN="http://search.api.3g.youku.com/layout/android/v4/search/direct_all/%s?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&network=WIFI&format=&brand=%s&btype=%s&kref=???&area_code=1";
    /**
     * Five %s slots: pid, guid, mac and imei, as in the other URL_YOUKU_ templates, then cid.
     */
    public static final String URL_YOUKU_TABS="http://api.mobile.youku.com/layout/android/channel/subtabs?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&network=WIFI&cid=%s";
    //获得优酷的频道内用户menu标签菜单
    public static final String URL_YOUKU_PINDAO="http://user.api.3g.youku.com/layout/android3_0/user/tags?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&network=WIFI";
    //获得优酷的频道内的列表
    public static final String URL_YOUKU_MESSAGE="http://api.mobile.youku.com/shows/%s/reverse/videos?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&network=WIFI&fields=vid|titl|lim|is_new&pg=%s&pz=%s&area_code=1";
    /**
     * Five %s slots: the shared pid, guid, mac and imei, then id.
     */
    public static final String URL_YOUKU_DETAIL="http://api.mobile.youku.com/layout/android3_0/play/detail?pid=%s&guid=%s&mac=%s&imei=%s&ver=4.3.1&e=md5&network=WIFI&format=&id=%s&area_code=1";
    //解析api地址
    public static final String URL_LIVE_ADDR_A="http://vdn.live.cntv.cn/api2/live.do?";
    /**
     * Ends with "?", so query parameters are appended by concatenation.
     */
    public static final String URL_LIVE_ADDR_I="http://vdn.apps.cntv.cn/api/getLiveUrlCommonApi.do?";
    public static final String YOUKU_PID="YOUR_YOUKU_PID";
    /**
     * One %s slot, the id placed before ".html".
     */
    public static final String URL_LESHI_VIDEO_ERROR="http://www.letv.com/ptv/vplay/%s.html";
    /**
     * Three %s slots, all in the path, in order.
     */
    public static final String URL_QQ_VIDEO_ERROR="http://v.qq.com/cover/%s/%s/%s.html";
    /**
     * One %s slot, the id placed after "id_".
     */
    public static final String URL_YOUKU_VIDEO_ERROR="http://v.youku.com/v_show/id_%s.html";
    /**
     * One %s slot taking the ids value.
     */
    public static final String URL_QINGTING_INFO="http://api.qingting.fm/api/qtradiov2/livechannelplaying?ids=%s";
    /**
     * Two %s slots: the channel id in the path, then the day.
     */
    public static final String URL_QINGTING_LIST="http://api2.qingting.fm/v5/media/livechannels/%s/liveprograms/day/%s";
    /**
     * Has no trailing slash, so any path appended to it must start with "/".
     */
    public static final String URL_QINGTING_HOST="http://m.hz.qingting.fm";
    /**
     * The first %s follows the host directly, and start and end are joined with "&", so that first
     * argument has to begin with "/" and already contain the "?" that opens the query.
     */
    public static final String URL_QINGTING_REPLAY="http://42.96.249.166%s&start=%s&end=%s";
    /**
     * Ends with "c=", so the channel value is concatenated onto it, not formatted.
     */
    public static final String URL_LIVE_MESSAGE="http://api.cntv.cn/epg/nowepg?serviceId=cbox&c=";
    /**
     * Three %s slots: one after "nettv_", then two joined by "-" in the file name.
     */
    public static final String URL_LIVE_BACK="http://vod.cntv.lxdns.com/flash/live_back/nettv_%s/%s-%s.mp4";
    /**
     * Three %s slots, in order for channel, starttime and endtime.
     */
    public static final String URL_LIVE_BACK1="http://vdn.apps.cntv.cn/api/liveback.do?channel=%s&starttime=%s&endtime=%s";
    /**
     * Base path ending in "/", for appending an image file name.
     */
    public static final String URL_LIVE_IMAGE="http://t.live.cntv.cn/imagehd/";
    /**
     * Fixed JSON address with no slots; the two lines below follow the same form.
     */
    public static final String URL_LIVE_WEISHI="http://serv.cbox.cntv.cn/json/zhibo/weishipindao/wsmc/index.json";
    public static final String URL_LIVE_YANGSHI="http://serv.cbox.cntv.cn/json/zhibo/yangshipindao/ysmc/index.json";
    public static final String URL_LIVE_DIFANG="http://serv.cbox.cntv.cn/json/zhibo/difangpindao/dfmc/index.json";
    public static final String URL_LIVE_MYADDR="http://app.example/getlivem3u8/GetLiveM3u8?type=%s";
    /**
     * One %s slot, the address to look up.
     */
    public static final String URL_PARSING_URL="http://dszb.fei.lv/url/%s/hd/2/mp/1/jsonp/f/ftype/mp4";
    /**
     * Two %s slots, in order site then vid.
     */
    public static final String URL_PARSING_VID="http://dszb.fei.lv/site/%s/vid/%s/hd/2/mp/1/jsonp/f/ftype/mp4";
    /**
     * One %s slot, the image name placed before ".png".
     */
    public static final String URL_LIVE_NEWIMAGE="http://bcs.duapp.com/taibiao/%s.png";
    /**
     * Fixed address with no slots, used as is.
     */
    public static final String URL_LIVE_HUNANTV="http://live.togic.com/live/pptv_ipad/e9301e073cf94732a380b765c8b9573d?type=m3u8.web.pad";
    public static final String URL_LIVE_JIANGSUTV="http://live.togic.com/live/pptv_ipad/238baa4ac12f427896cecf12234159ef?type=m3u8.web.pad";
    /**
     * Fixed address of a zip file, with no slots.
     */
    public static final String URL_LIVE_FILE_LIST="http://bcs.duapp.com/duoduotv/shengji.zip";
    /**
     * Two %s slots, in order for c and d.
     */
    public static final String URL_LIVE_INFO="http://api.cntv.cn/epg/epginfo?serviceId=cbox&c=%s&d=%s";

}
