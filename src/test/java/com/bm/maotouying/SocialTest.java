package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.maotouying.activity.AddShowGoodsActivity;
import com.bm.maotouying.activity.BuyerOrderDetailActivity;
import com.bm.maotouying.activity.ChatActivity;
import com.bm.maotouying.activity.FuwuDetailsActivity;
import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.MessageXiangqingActivity;
import com.bm.maotouying.activity.ShangjiaShaihuoActivity;
import com.bm.maotouying.activity.ShangjiaShaihuoXiangqingActivity;
import com.bm.maotouying.activity.ShangjiaXiangqingActivity;
import com.bm.maotouying.activity.WebActivity;
import com.bm.maotouying.pic.Bimp;
import com.bm.maotouying.pic.TestPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shop pages, chat, messages and the show-off posts. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Before
    public void setUp() {
        Ui.server();
    }

    private static View myTab(Activity main) {
        // The tab's content is inflated into `fl_content_home` after the click, so this waits for
        // one of its views. It returns the container so callers search only inside the tab.
        Ui.click(main.findViewById(R.id.tv_tab_my));
        final View tab = main.findViewById(R.id.fl_content_home);
        assertTrue(Ui.until(() -> tab.findViewById(R.id.tv_my_show) != null));
        return tab;
    }

    private static AdapterView<?> list(Activity screen, int id) {
        return (AdapterView<?>) screen.findViewById(id);
    }

    /** Waits for the row showing the text, taps that text and lets the reply land. */
    private static void tapRow(final AdapterView<?> list, final String text) {
        // The row is looked up twice: once while waiting and once to click. The click goes to the
        // matching text view inside the row that `Ui.row` gives, not to the row itself.
        assertTrue(text, Ui.until(() -> rowOf(list, text) >= 0));
        Ui.click(Ui.text(Ui.row(list, rowOf(list, text)), text));
        Ui.until(() -> true);
    }

    private static int rowOf(AdapterView<?> list, String text) {
        // Each row is built with `getView(i, null, list)`, so off-screen rows count. The first
        // match wins, -1 means no match, and a text may contain a newline joining two fields.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Ui.text(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails when the latest popup is already closed, instead of returning stale content.
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.item_title)).getText().toString();
    }


    /** Registers a new user with a random phone and logs in; returns the user id. */
    private static String freshUser() throws Exception {
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // The registration status is not checked here. The id returned by `Ui.login` is what the
        // caller gets.
        Ui.call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456");
        return Ui.login(phone, "123456");
    }

    /** The seller's shop, reached from my follows. */
    private static Activity shop() {
        // This account follows the shop, so the shop appears in its follows list.
        Ui.login("13800000001", "123456");
        Activity main = StartTest.launch();
        Ui.click(myTab(main).findViewById(R.id.tv_guanzhu));
        Activity follows = Ui.next(main);
        assertEquals("我的关注", title(follows));
        tapRow(list(follows, R.id.lv_fans), "优品小铺");
        final Activity shop = Ui.next(follows);
        // Waits for both the shop name and at least one goods item before callers use the grid.
        assertTrue(Ui.until(() -> Ui.text(shop, "优品小铺") != null && list(shop, R.id.gv_liebiao).getCount() > 0));
        return shop;
    }

    /** The main screen's show-off tab, logged in. */
    private static Activity feed() {
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_shaihuo));
        // The tab only shows its content after a login; logged out it prompts for login instead,
        // so callers log in first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_shaihuo).getVisibility());
        return main;
    }

    @Test
    public void shopPageFollowShareAvatarPostsFans() {
        final Activity shop = shop();
        // The shop opens as followed. Each tap on the follow button toggles it, with the unfollow
        // raising a toast.
        assertNotNull(Ui.text(shop, "已关注"));
        assertTrue(rowOf(list(shop, R.id.gv_liebiao), "Rolex 潜航者型腕表") >= 0);
        Ui.click(shop.findViewById(R.id.tv_guanzhu));
        assertTrue(Ui.until(() -> Ui.text(shop, "+关注") != null));
        assertEquals("取消关注成功", Ui.toast());
        Ui.click(shop.findViewById(R.id.tv_guanzhu));
        assertTrue(Ui.until(() -> Ui.text(shop, "已关注") != null));

        // The avatar tap opens a screen titled with the avatar text. The share popup's `popup_wx`
        // button ends in a success toast.
        Ui.click(shop.findViewById(R.id.iv_icon));
        assertNotNull(Ui.text(Ui.next(shop), "头像"));
        Ui.click(shop.findViewById(R.id.iv_right));
        Ui.click(popup().findViewById(R.id.popup_wx));
        assertEquals("分享成功", Ui.toast());

        Ui.click(shop.findViewById(R.id.tv_shaidan));
        final Activity posts = Ui.next(shop);
        assertEquals("优品小铺", title(posts));
        assertTrue(Ui.until(() -> Ui.text(posts, "店里新到一批香奈儿，欢迎来看") != null));

        Ui.click(shop.findViewById(R.id.ll_fanse));
        final Activity fans = Ui.next(shop);
        assertTrue(Ui.until(() -> Ui.text(fans, "小明") != null));
        assertEquals("他的粉丝", title(fans));

        tapRow(list(shop, R.id.gv_liebiao), "Chanel CF 口盖包");
        // The goods screen receives the item's id as the string extra "id".
        assertEquals("6", Ui.next(shop).getIntent().getStringExtra("id"));
    }

    @Test
    public void chatFromGoodsSendsLinkThatOpensGoodsAndNameOpensShop() {
        Activity shop = shop();
        tapRow(list(shop, R.id.gv_liebiao), "Chanel CF 口盖包");
        final Activity goods = Ui.next(shop);
        assertTrue(Ui.until(() -> Ui.text(goods, "品牌：Chanel") != null));
        Ui.click(goods.findViewById(R.id.lin_lianximaijia));
        Activity chat = Ui.next(goods);
        assertNotNull(Ui.text(chat, "优品小铺"));
        Ui.click(Ui.text(chat, "发送商品链接"));
        // Sending the goods link hides the link panel.
        assertEquals(View.GONE, chat.findViewById(R.id.lin_fasong_view).getVisibility());
        // The message list and input box are found by type inside `lin_chat`.
        ListView messages = find(chat.findViewById(R.id.lin_chat), ListView.class);
        find(chat.findViewById(R.id.lin_chat), EditText.class).setText("还在吗");
        Ui.click(Ui.text(chat, "发送"));
        assertTrue(Ui.until(() -> rowOf(messages, "还在吗") >= 0));
        // The link message's row text ends with the goods id, and tapping it opens that goods
        // page.
        tapRow(messages, "点击查看商品goods6");
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6", open.getStringExtra("id"));

        Ui.click(Ui.text(chat, "优品小铺"));
        // The seller name starts the shop only after a reply, so the test waits until an activity
        // is queued.
        assertTrue(Ui.until(() -> shadowOf(chat).peekNextStartedActivity() != null));
        Activity seller = Ui.next(chat);
        assertTrue(seller instanceof ShangjiaXiangqingActivity);
        assertEquals("1", seller.getIntent().getStringExtra("id"));
    }

    @Test
    public void serviceLinkOpensServiceAndChatIsRefusedWhereItMustBe() {
        Ui.login("13800000001", "123456");
        // The same intent is reused later to open the service as its owner.
        Intent one = new Intent().putExtra("id", "1");
        final Activity service = Ui.start(FuwuDetailsActivity.class, one);
        assertTrue(Ui.until(() -> Ui.text(service, "奢侈品包袋鉴定") != null));
        Ui.click(service.findViewById(R.id.lin_lianximaijia));
        Activity chat = Ui.next(service);
        Ui.click(Ui.text(chat, "发送服务链接"));
        tapRow(find(chat.findViewById(R.id.lin_chat), ListView.class), "点击查看服务service1");
        assertEquals("1", Ui.next(chat).getIntent().getStringExtra("id"));

        // From an order the chat opens with the account the order screen holds; the server knows no such user.
        Intent order = new Intent().putExtra("orderid", "20240520100001").putExtra("order_status", "4");
        Activity detail = Ui.start(BuyerOrderDetailActivity.class, order);
        Ui.click(detail.findViewById(R.id.iv_right));
        Activity orderChat = Ui.next(detail);
        Ui.click(Ui.text(orderChat, "sample000"));
        assertTrue(Ui.until(() -> "用户不存在".equals(Ui.toast())));

        // This account owns the service, so contacting the seller is refused with a toast.
        Ui.login("13800000003", "123456");
        final Activity own = Ui.start(FuwuDetailsActivity.class, one);
        assertTrue(Ui.until(() -> Ui.text(own, "奢侈品包袋鉴定") != null));
        Ui.click(own.findViewById(R.id.lin_lianximaijia));
        assertEquals("您不能联系自己！", Ui.toast());

        // This account owns the shop: chat is refused without starting any screen, and following
        // itself is refused after a server reply, leaving the button at "+关注".
        Ui.login("13800000002", "123456");
        final Activity myShop = Ui.start(ShangjiaXiangqingActivity.class, new Intent().putExtra("id", "1"));
        assertTrue(Ui.until(() -> Ui.text(myShop, "优品小铺") != null));
        Ui.click(myShop.findViewById(R.id.tv_liaotian));
        assertEquals("不能自己和自己聊天！", Ui.toast());
        assertNull(shadowOf(myShop).getNextStartedActivity());
        Ui.click(myShop.findViewById(R.id.tv_guanzhu));
        assertTrue(Ui.until(() -> "不能关注自己".equals(Ui.toast())));
        assertNotNull(Ui.text(myShop, "+关注"));
    }

    @Test
    public void messagesListChatsAndNoticesThatOpenOrderAndPage() {
        Activity shop = shop();
        Ui.click(shop.findViewById(R.id.tv_liaotian));
        Activity chat = Ui.next(shop);
        find(chat.findViewById(R.id.lin_chat), EditText.class).setText("还有货吗");
        Ui.click(Ui.text(chat, "发送"));

        // A new start: the name of the chat partner comes from the server (GetUserNameImgList).
        RuntimeEnvironment.getApplication().getSharedPreferences("maotouying", 0).edit().remove("13800000002nickname").commit();
        final Activity main = StartTest.launch();
        Ui.click(myTab(main).findViewById(R.id.tv_message));
        Activity messages = Ui.next(main);
        assertEquals("消息", title(messages));
        ListView chats = find(messages.findViewById(R.id.fragment_container), ListView.class);
        // A chat row's text is the partner's account and the last message, joined by a newline.
        assertTrue(rowOf(chats, "13800000002\n还有货吗") >= 0);
        // Opening the messages screen refills the nickname cache from the server.
        assertTrue(Ui.until(() -> "优品小铺".equals(com.bm.maotouying.util.SpUtils.get(main, "13800000002nickname", ""))));
        tapRow(chats, "13800000002\n还有货吗");
        Activity again = Ui.next(messages);
        assertTrue(again instanceof ChatActivity);
        assertNotNull(Ui.text(again, "优品小铺"));
        assertNotNull(Ui.text(again, "还有货吗"));

        // Switches the messages screen to notices; notice rows open a detail screen or a web page.
        Ui.click(messages.findViewById(R.id.rl_tongzhi));
        AdapterView<?> notices = list(messages, R.id.lv_message);
        tapRow(notices, "订单已发货");
        final Activity notice = Ui.next(messages);
        assertTrue(notice instanceof MessageXiangqingActivity);
        assertTrue(Ui.until(() -> Ui.text(notice, "您购买的Burberry 经典格纹围巾已由鉴定中心发出。") != null));
        // `ll_all` on the notice detail opens the order the notice refers to, by order id.
        Ui.click(notice.findViewById(R.id.ll_all));
        Activity order = Ui.next(notice);
        assertTrue(order instanceof BuyerOrderDetailActivity);
        assertEquals("20240520100001", order.getIntent().getStringExtra("orderid"));

        // The notices list stays on the messages activity, so it can be tapped again after the
        // order check.
        tapRow(notices, "鉴定结果");
        Activity page = Ui.next(messages);
        assertTrue(page instanceof WebActivity);
        assertEquals("鉴定结果", title(page));
        assertEquals("http://203.0.113.10:8011/result/20240520100001-5", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedPagesShowRecommendedFollowedBuyerShowsAndWanted() {
        Ui.login("13800000001", "123456");
        final Activity main = feed();
        final AdapterView<?> tuijian = list(main, R.id.lv_tuijian);
        // The recommended list's first page holds four posts.
        assertTrue(Ui.until(() -> tuijian.getCount() == 4));
        // Paging with the footer until the server's count is reached brings in the oldest post.
        com.bm.maotouying.fragment.TuiJianFragment page = null;
        // Keeps the last `TuiJianFragment` among the fragments. If there is none, `page` stays
        // null.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            page = f instanceof com.bm.maotouying.fragment.TuiJianFragment ? (com.bm.maotouying.fragment.TuiJianFragment) f : page;
        }
        // Loads up to five more pages, stopping as soon as the oldest post shows. Each round waits
        // for the count to grow past its previous value.
        for (int i = 0; i < 5 && rowOf(tuijian, "刚入手的Gucci手提包，很满意！") < 0; i++) {
            final int n = tuijian.getCount();
            // Calls the fragment's footer handler directly with no view, in place of a scroll
            // gesture.
            page.onFooterRefresh(null);
            Ui.until(() -> tuijian.getCount() > n);
        }
        assertTrue(rowOf(tuijian, "刚入手的Gucci手提包，很满意！") >= 0);

        AdapterView<?> guanzhu = list(main, R.id.lv_guanzhu);
        assertTrue(Ui.until(() -> rowOf(guanzhu, "店里新到一批香奈儿，欢迎来看") >= 0));
        // The followed list shows only posts from followed accounts, so the post from the other
        // account is absent.
        assertEquals(-1, rowOf(guanzhu, "刚入手的Gucci手提包，很满意！"));

        Ui.click(main.findViewById(R.id.tv_maijiaxiu));
        AdapterView<?> maijiaxiu = list(main, R.id.lv_maijiaxiu);
        // Those list views may not exist until their tab is shown, hence the null checks inside
        // the wait.
        assertTrue(Ui.until(() -> maijiaxiu != null && rowOf(maijiaxiu, "店里新到一批香奈儿，欢迎来看") >= 0));
        assertEquals(-1, rowOf(maijiaxiu, "求购 爱马仕 Kelly 25，9成新以上"));
        Ui.click(main.findViewById(R.id.tv_qiugou));
        final AdapterView<?> qiugou = list(main, R.id.lv_qiugou);
        assertTrue(Ui.until(() -> qiugou != null && rowOf(qiugou, "求购 爱马仕 Kelly 25，9成新以上") >= 0));
        assertEquals(-1, rowOf(qiugou, "店里新到一批香奈儿，欢迎来看"));
    }

    @Test
    public void postShowsImagesLikesAndTakesCommentWithEmoji() {
        Ui.login("13800000001", "123456");
        Activity main = feed();
        Ui.click(main.findViewById(R.id.tv_qiugou));
        tapRow(list(main, R.id.lv_qiugou), "求购 爱马仕 Kelly 25，9成新以上");
        final Activity post = Ui.next(main);
        // Waits for the post type label and all three images.
        assertTrue(Ui.until(() -> Ui.text(post, "求购") != null && list(post, R.id.gv_img).getCount() == 3));
        // The delete control is hidden on another user's post.
        assertEquals(View.GONE, post.findViewById(R.id.tv_delete).getVisibility());
        final TextView likes = (TextView) post.findViewById(R.id.tv_zan_num);
        final String before = likes.getText().toString();
        // The like toggles: the count changes, and a second tap restores it and shows the unlike
        // toast.
        Ui.click(post.findViewById(R.id.lin_zan));
        assertTrue(Ui.until(() -> !before.equals(likes.getText().toString())));
        Ui.click(post.findViewById(R.id.lin_zan));
        assertTrue(Ui.until(() -> before.equals(likes.getText().toString())));
        assertEquals("取消点赞", Ui.toast());

        Ui.click(post.findViewById(R.id.lin_msg));
        View pop = popup();
        // An empty comment is refused with a toast before the emoji panel is opened.
        Ui.click(pop.findViewById(R.id.btnSend));
        assertEquals("请输入您想说的话", Ui.toast());
        Ui.click(pop.findViewById(R.id.btn_to_face));
        AdapterView<?> faces = find(pop.findViewById(R.id.add_tool), AdapterView.class);
        // Cell 2 of the emoji grid inserts an emoji ahead of the typed words.
        Ui.tapRow(faces, 2);
        ((EditText) pop.findViewById(R.id.txtMessage)).append("想要");
        Ui.click(pop.findViewById(R.id.btnSend));
        assertTrue(Ui.until(() -> "评论成功".equals(Ui.toast())));
        final AdapterView<?> comments = list(post, R.id.lv_pinglun);
        // The row reads name, colon, then the comment. The emoji is an image span, so its place in
        // the text is U+FFFC.
        assertTrue(Ui.until(() -> rowOf(comments, "小明:\uFFFC想要") >= 0));
    }

    @Test
    public void deleteMyPostRemovesItFromTheFeed() throws Exception {
        String me = freshUser();
        // The post is created straight through the server call, not the publish screen: type "0"
        // with one image.
        Ui.call("User", "AddShowGoods", "userId", me, "type", "0", "Img", "http://127.0.0.1/x.png", "content", "要删掉的晒货");
        Activity main = feed();
        AdapterView<?> tuijian = list(main, R.id.lv_tuijian);
        tapRow(tuijian, "要删掉的晒货");
        // The intent is peeked, not taken, so it stays available for the result delivery and for
        // reopening the deleted post.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        final Activity post = Ui.next(main);
        assertTrue(Ui.until(() -> post.findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE));
        Ui.click(post.findViewById(R.id.tv_delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Ui.until(() -> post.isFinishing()));
        assertEquals("删除成功", Ui.toast());
        // Delivering RESULT_OK to the feed's request makes the feed drop the post. Reopening it
        // with the same intent then gets a not-found toast.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent());
        assertEquals(-1, rowOf(tuijian, "要删掉的晒货"));
        Ui.start(ShangjiaShaihuoXiangqingActivity.class, opened);
        assertTrue(Ui.until(() -> "晒单不存在".equals(Ui.toast())));
    }

    @Test
    public void publishPostWithImagesShowsInFeedAndMyPosts() throws Exception {
        freshUser();
        Activity main = feed();
        Ui.click(main.findViewById(R.id.tv_woyaoshaihuo));
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built with its own controller so the test can drive pause and resume after faking the
        // image pick.
        ActivityController<AddShowGoodsActivity> c = Robolectric.buildActivity(AddShowGoodsActivity.class, open).setup();
        AddShowGoodsActivity add = c.get();
        // The title bar's right button publishes. It first refuses an empty text, then a post with
        // no image.
        Ui.click(add.findViewById(R.id.item_tv_right));
        assertEquals("请输入您的想法", Ui.toast());
        ((EditText) add.findViewById(R.id.et_show_words)).setText("求一只古驰酒神包");
        Ui.click(add.findViewById(R.id.item_tv_right));
        assertEquals("请上传商品图片", Ui.toast());

        TextView type = (TextView) add.findViewById(R.id.tv_type_choose);
        // The type chip's background switches to the open drawable while the type popup shows, and
        // back to the closed one after a choice.
        assertEquals(R.drawable.addshaihuo_guan, shadowOf(type.getBackground()).getCreatedFromResId());
        Ui.click(type);
        assertEquals(R.drawable.addshaihuo_kai, shadowOf(type.getBackground()).getCreatedFromResId());
        tapRow(find(popup(), AdapterView.class), "求购");
        assertEquals("求购", type.getText().toString());
        assertEquals(R.drawable.addshaihuo_guan, shadowOf(type.getBackground()).getCreatedFromResId());

        AdapterView<?> images = list(add, R.id.gv_images);
        // Cell 0 of the image grid is the add cell; its popup offers the album picker.
        Ui.click(Ui.row(images, 0).findViewById(R.id.iv_img));
        Ui.click(popup().findViewById(R.id.tv_album_select));
        // The picker is not run. Two PNG files are written to the cache directory, and their paths
        // are added to the static `Bimp.selectedPaths` list the screen reads.
        assertEquals(TestPicActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < 2; i++) {
            File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(img)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Bimp.selectedPaths.add(img.getAbsolutePath());
        }
        // Pausing and resuming makes the screen pick up the chosen paths: two images plus the add
        // cell give 3 cells.
        c.pause().resume();
        assertEquals(3, images.getCount());
        Ui.click(add.findViewById(R.id.item_tv_right));
        assertTrue(Ui.until(() -> add.isFinishing()));
        assertEquals("晒货成功", Ui.toast());

        Activity again = feed();
        tapRow(list(again, R.id.lv_tuijian), "求一只古驰酒神包");
        final Activity post = Ui.next(again);
        // The published post shows its type label and three images.
        assertTrue(Ui.until(() -> Ui.text(post, "求购") != null && list(post, R.id.gv_img).getCount() == 3));
        // The new post also appears in the user's own posts list, reached from the my tab.
        Ui.click(myTab(again).findViewById(R.id.tv_my_show));
        final Activity mine = Ui.next(again);
        assertTrue(Ui.until(() -> rowOf(list(mine, R.id.lv_show_goods), "求一只古驰酒神包") >= 0));
    }

    @Test
    public void myPostsListOpenDetailAndAdd() {
        Ui.login("13800000001", "123456");
        Activity main = StartTest.launch();
        Ui.click(myTab(main).findViewById(R.id.tv_my_show));
        Activity mine = Ui.next(main);
        AdapterView<?> posts = list(mine, R.id.lv_show_goods);
        tapRow(posts, "求一块欧米茄海马，预算3万");
        // Checked after the tap: the same list also holds the user's other post.
        assertTrue(rowOf(posts, "刚入手的Gucci手提包，很满意！") >= 0);
        final Activity post = Ui.next(mine);
        assertEquals("我的晒货", title(post));
        // The delete control shows on the user's own post.
        assertTrue(Ui.until(() -> post.findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE));
        Ui.click(mine.findViewById(R.id.iv_add));
        assertTrue(Ui.next(mine) instanceof AddShowGoodsActivity);
    }

    @Test
    public void oneUsersPostsFromTheFeedsMore() {
        Ui.login("13800000001", "123456");
        Activity main = feed();
        Ui.click(main.findViewById(R.id.tv_guanzhu));
        AdapterView<?> guanzhu = list(main, R.id.lv_guanzhu);
        assertTrue(Ui.until(() -> rowOf(guanzhu, "店里新到一批香奈儿，欢迎来看") >= 0));
        View row = Ui.row(guanzhu, rowOf(guanzhu, "店里新到一批香奈儿，欢迎来看"));
        // The row's more button opens that poster's own posts list.
        Ui.click(row.findViewById(R.id.tv_gengduo));
        final Activity posts = Ui.next(main);
        assertTrue(posts instanceof ShangjiaShaihuoActivity);
        assertEquals("优品小铺", title(posts));
        AdapterView<?> rows = list(posts, R.id.lv_shangjia);
        tapRow(rows, "求购 爱马仕 Kelly 25，9成新以上");
        // The list holds only this shop's posts, not the other account's.
        assertTrue(rowOf(rows, "店里新到一批香奈儿，欢迎来看") >= 0);
        assertEquals(-1, rowOf(rows, "刚入手的Gucci手提包，很满意！"));
        assertTrue(Ui.next(posts) instanceof ShangjiaShaihuoXiangqingActivity);
    }

    @Test
    public void loggedOutFeedPublishLikeCommentFollowAndShareAskToLogIn() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_shaihuo));
        assertEquals("您还未登录，请先登录！", Ui.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A shop page and its posts are open to all (from a goods page's seller card).
        final Activity shop = Ui.start(ShangjiaXiangqingActivity.class, new Intent().putExtra("id", "1"));
        assertTrue(Ui.until(() -> Ui.text(shop, "+关注") != null));
        // Follow, share and chat each show the login toast and start the login screen.
        for (int id : new int[]{R.id.tv_guanzhu, R.id.iv_right, R.id.tv_liaotian}) {
            Ui.click(shop.findViewById(id));
            assertEquals("您还未登录，请先登录！", Ui.toast());
            assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        }
        Ui.click(shop.findViewById(R.id.tv_shaidan));
        Activity posts = Ui.next(shop);
        tapRow(list(posts, R.id.lv_shangjia), "店里新到一批香奈儿，欢迎来看");
        final Activity post = Ui.next(posts);
        assertTrue(Ui.until(() -> Ui.text(post, "买家秀") != null && Ui.text(post, "优品小铺") != null));
        // Liking and commenting on a post show the login toast and start the login screen.
        for (int id : new int[]{R.id.lin_zan, R.id.lin_msg}) {
            Ui.click(post.findViewById(id));
            assertEquals("您还未登录，请先登录！", Ui.toast());
            assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        }

        // Logged in from the shop's follow gate and back on the shop: it shows the follow the account has.
        Ui.login("13800000001", "123456");
        // Pausing and resuming the shop makes it reload its follow state for the account that just
        // logged in.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shop);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shop);
        assertTrue(Ui.until(() -> Ui.text(shop, "已关注") != null));
    }
}
