/*
 * Robolectric drives the app's screens on the main looper. A ServerSocket on a free loopback port
 * plays the board: the test accepts the app's connection, reads the exact bytes it writes and
 * writes lines back to it. The tests share prefs (the app's own default SharedPreferences), the
 * listening socket, the accepted link and the "host:port" string. The disclaimer flag and any
 * address must be stored before an activity is built. Because connection events reach the UI
 * asynchronously, checks either pump the looper after a click or poll through await.
 */
package com.rentalix.gops.wifiautomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Each job of the app, run through MainActivity against a board on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Lets a test preset what the app reads at start-up and check what it saved.
     */
    private PrefManager prefs;
    private ServerSocket board;
    private Socket link;
    private String address;

    @Before
    public void setUp() throws IOException {
        prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Port 0 takes any free port. The backlog of 5 lets the app's connect complete before the
        // test calls accept, so a test can start the app first and accept afterwards.
        board = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // If the app never connects, accept throws after 10 s instead of hanging the test.
        board.setSoTimeout(10000);
        address = board.getInetAddress().getHostAddress() + ":" + board.getLocalPort();
    }

    @After
    public void tearDown() throws IOException {
        // link is still null in tests that never connect.
        if (link != null) link.close();
        board.close();
    }

    /**
     * The disclaimer flag is stored first so that no disclaimer dialog appears. A null address
     * stores nothing, and tests that pass null see the app ask for a board. setup() takes the
     * activity through create, start and resume.
     */
    private ActivityController<MainActivity> launch(String storedAddress) {
        prefs.savePreferencesBoolean("key_Disclaimer_agree", true);
        if (storedAddress != null) prefs.set_Wifi_IP_Address(storedAddress);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity start(String storedAddress) {
        return launch(storedAddress).get();
    }

    /**
     * Returns once the status icon is green, with link holding the board's end of the connection.
     */
    private MainActivity startConnected() throws Exception {
        MainActivity activity = start(address);
        link = accept();
        awaitStatus(activity, R.mipmap.green);
        return activity;
    }

    /**
     * Checks the condition first, so a condition that already holds returns without idling.
     * Otherwise each round asserts the 10 s deadline has not passed, sleeps 10 ms and runs what
     * was posted to the main looper.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads MainActivity's private menu field by reflection and returns the resource id the status
     * icon was created from. It returns 0 until the menu exists, so awaitStatus keeps polling
     * until then. A missing field fails the test with an AssertionError.
     */
    private static int statusIcon(MainActivity activity) {
        try {
            Field field = MainActivity.class.getDeclaredField("menu");
            field.setAccessible(true);
            Menu menu = (Menu) field.get(activity);
            return menu == null ? 0 : shadowOf(menu.findItem(R.id.action_status).getIcon()).getCreatedFromResId();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void awaitStatus(MainActivity activity, int icon) throws InterruptedException {
        await(() -> statusIcon(activity) == icon);
    }

    /**
     * String.valueOf turns a null subtitle into "null", so comparisons never throw.
     */
    private static String subtitle(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private Socket accept() throws IOException {
        Socket socket = board.accept();
        // Later reads on this socket also time out after 10 s, so readFromApp cannot block a test
        // forever.
        socket.setSoTimeout(10000);
        return socket;
    }

    /**
     * readNBytes waits for exactly length bytes or the end of the stream, so length must match the
     * expected text: "A\r\n" is 3. If fewer bytes arrive, the read timeout throws.
     */
    private String readFromApp(int length) throws IOException {
        return new String(link.getInputStream().readNBytes(length), StandardCharsets.UTF_8);
    }

    /**
     * The caller includes the line ending. The app reads with readLine, so "A\r\n" and "a\n" both
     * end a line.
     */
    private void sendToApp(String line) throws IOException {
        link.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
        link.getOutputStream().flush();
    }

    /**
     * Idling after the click runs whatever the click handler posted before the test checks the
     * result.
     */
    private static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        press(activity.findViewById(id));
    }

    private static int textColor(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getCurrentTextColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /**
     * Returns the most recently created dialog, which is the one the long press opened if it
     * opened any.
     */
    private static Dialog longPress(Activity activity, int id) {
        activity.findViewById(id).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Each call removes the intent it returns, so a later call yields the next started activity.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * No disclaimer flag is stored. The dialog cannot be cancelled and nothing starts until it is
     * agreed to. Agreeing stores the flag and opens the board picker because no address is stored.
     * A second launch shows no new alert, so the latest is still the first one.
     */
    @Test
    public void firstStartShowsDisclaimerUntilAgreed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(disclaimer.isShowing());
        assertFalse(shadowOf(disclaimer).isCancelable());
        assertNull(nextStarted(activity));

        press(disclaimer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(prefs.getPreferenceBoolean("key_Disclaimer_agree", false));
        assertEquals(DeviceListActivity.class.getName(), component(nextStarted(activity)));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(disclaimer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chosenBoardIsStoredAndConnected() throws Exception {
        // With no stored address, the app asks for a board at start.
        MainActivity activity = start(null);
        Intent pick = nextStarted(activity);
        assertEquals(DeviceListActivity.class.getName(), component(pick));

        ActivityController<DeviceListActivity> picker = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
        DeviceListActivity list = picker.get();
        ((EditText) list.findViewById(R.id.edt_port)).setText(String.valueOf(board.getLocalPort()));
        // Only the port is filled, so the host gets an error and the picker stays open.
        click(list, R.id.btnConnect);
        assertNotNull(((EditText) list.findViewById(R.id.edt_host)).getError());
        assertFalse(list.isFinishing());

        ((EditText) list.findViewById(R.id.edt_host)).setText(board.getInetAddress().getHostAddress());
        click(list, R.id.btnConnect);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(address, prefs.get_Wifi_IP_Address());

        // Hands the picker's RESULT_OK back to MainActivity, which then connects to the stored
        // address.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        link = accept();
        awaitStatus(activity, R.mipmap.green);
        assertEquals(address, subtitle(activity));
    }

    /**
     * The progress message names the address. It closes once connected. Closing the board's end
     * ends the app's readLine loop, which turns the icon red and the subtitle to the not-connected
     * text.
     */
    @Test
    public void connectionStateShowsInStatusAndSubtitle() throws Exception {
        MainActivity activity = start(address);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting with " + address, shadowOf(progress).getMessage());
        link = accept();
        awaitStatus(activity, R.mipmap.green);
        assertEquals(address, subtitle(activity));
        assertFalse(progress.isShowing());

        link.close();
        awaitStatus(activity, R.mipmap.red);
        assertEquals(activity.getString(R.string.not_connected), subtitle(activity));
    }

    /**
     * Reading -1 on the first socket shows that the recreated activity closed the old connection
     * before opening its own.
     */
    @Test
    public void recreatedActivityClosesTheOldConnectionAndOpensItsOwn() throws Exception {
        ActivityController<MainActivity> controller = launch(address);
        Socket first = accept();
        awaitStatus(controller.get(), R.mipmap.green);
        controller.recreate();
        assertEquals(-1, first.getInputStream().read());
        first.close();
        link = accept();
        awaitStatus(controller.get(), R.mipmap.green);
    }

    @Test
    public void portWithNoBoardFails() throws Exception {
        // Closing the listener before launch makes the connect attempt fail. The app must still
        // reach the red, not-connected state and dismiss its progress dialog.
        board.close();
        MainActivity activity = start(address);
        await(() -> subtitle(activity).equals(activity.getString(R.string.not_connected)));
        awaitStatus(activity, R.mipmap.red);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With no stored commands and the default line ending 0 (CR+LF), switch 1 on sends "A" and all
     * off sends "#".
     */
    @Test
    public void pressesSendTheirCommandsWithCrLf() throws Exception {
        MainActivity activity = startConnected();
        click(activity, R.id.btnOn1);
        assertEquals("A\r\n", readFromApp(3));
        click(activity, R.id.btnAlloff);
        assertEquals("#\r\n", readFromApp(3));
    }

    /**
     * There is no stored address and so no connection. Two presses must show only one alert. Only
     * support AlertDialogs are counted, so other dialog types do not affect the count.
     */
    @Test
    public void pressWithoutConnectionAlertsOnce() {
        MainActivity activity = start(null);
        click(activity, R.id.btnOn1);
        click(activity, R.id.btnOff4);
        assertTrue(activity.alertDialog.isShowing());
        long alerts = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.support.v7.app.AlertDialog).count();
        assertEquals(1, alerts);
    }

    /**
     * A reply that matches switch 1's on command turns its on button green and leaves the off
     * button in the normal text colour. A reply of "a" with only LF turns the off button red and
     * resets the on button.
     */
    @Test
    public void boardRepliesColourTheButtons() throws Exception {
        MainActivity activity = startConnected();
        sendToApp("A\r\n");
        await(() -> textColor(activity, R.id.btnOn1) == color(R.color.button_green_color));
        assertEquals(color(R.color.button_text_color), textColor(activity, R.id.btnOff1));

        sendToApp("a\n");
        await(() -> textColor(activity, R.id.btnOff1) == Color.RED);
        assertEquals(color(R.color.button_text_color), textColor(activity, R.id.btnOn1));
    }

    /**
     * The edit dialog for switch 2 on opens showing "B". Saving with an empty receive command
     * shows an error and stores nothing, because index 2 is still null.
     */
    @Test
    public void editedCommandsAreSavedSentAndMatched() throws Exception {
        MainActivity activity = startConnected();
        Dialog dialog = longPress(activity, R.id.btnOn2);
        assertEquals("B", ((EditText) dialog.findViewById(R.id.Edt_send_Comand)).getText().toString());
        type(dialog, R.id.Edt_send_Comand, "P2");
        type(dialog, R.id.Edt_Receive_Comand, "");
        dialog.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.Edt_Receive_Comand)).getError());
        assertNull(prefs.get_Switch_Send_Command(2));

        type(dialog, R.id.Edt_Receive_Comand, "R2");
        dialog.findViewById(R.id.btnSave).performClick();
        assertFalse(dialog.isShowing());

        // The saved command is sent as "P2\r\n" (4 bytes), and the saved reply "R2" greens the
        // button.
        click(activity, R.id.btnOn2);
        assertEquals("P2\r\n", readFromApp(4));
        sendToApp("R2\r\n");
        await(() -> textColor(activity, R.id.btnOn2) == color(R.color.button_green_color));

        // The all-on dialog hides the reply row.
        Dialog allOn = longPress(activity, R.id.btnAllon);
        assertEquals(View.GONE, allOn.findViewById(R.id.ll_Response).getVisibility());
    }

    /**
     * An empty name is refused with an error. "Pump" shows at once and again in a freshly built
     * activity, so it was stored in prefs.
     */
    @Test
    public void renamedSwitchShowsNowAndAfterRestart() {
        MainActivity activity = start(null);
        Dialog dialog = longPress(activity, R.id.txtSwitch3);
        type(dialog, R.id.btn_name, "");
        dialog.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) dialog.findViewById(R.id.btn_name)).getError());

        type(dialog, R.id.btn_name, "Pump");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("Pump", ((TextView) activity.findViewById(R.id.txtSwitch3)).getText().toString());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Pump", ((TextView) restarted.findViewById(R.id.txtSwitch3)).getText().toString());
    }

    /**
     * While connected, refresh closes the old connection (EOF on first) and opens a new one. With
     * the address cleared, refresh shows "No device selected" and opens the picker.
     */
    @Test
    public void refreshReconnectsOrAsksForABoard() throws Exception {
        MainActivity activity = startConnected();
        Socket first = link;
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        link = accept();
        assertEquals(-1, first.getInputStream().read());
        first.close();
        awaitStatus(activity, R.mipmap.green);

        prefs.set_Wifi_IP_Address(null);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("No device selected", subtitle(activity));
        assertEquals(DeviceListActivity.class.getName(), component(nextStarted(activity)));
    }

    @Test
    public void helpOpensAndCloses() {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.close).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void settingsChangeLineEndingScreenAndSound() throws Exception {
        MainActivity activity = startConnected();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        // The settings activity writes to the same SharedPreferences that MainActivity reads.
        setting_prefs settings = Robolectric.buildActivity(setting_prefs.class, nextStarted(activity)).setup().get();
        ((ListPreference) settings.findPreference("key_line_ending")).setValue("2");
        ((CheckBoxPreference) settings.findPreference("key_keep_screen")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("key_switch_sound")).setChecked(true);
        // Registers a 100 ms duration with no preparation delay for the raw "on" sound, so the
        // shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + activity.getPackageName() + "/" + R.raw.on), new ShadowMediaPlayer.MediaInfo(100, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        // onResume is called directly so the activity rereads the changed settings.
        activity.onResume();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(activity, R.id.btnOn1);
        // Line ending 2 is LF only, so the press sends "A\n", which is 2 bytes.
        assertEquals("A\n", readFromApp(2));
        assertTrue(player[0].isPlaying());
        // After 100 ms of looper time the sound has finished and the player has reached END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void viewMoreOpens() {
        MainActivity activity = start(null);
        // Discards the picker intent that a launch without an address starts, so the next call
        // yields View_More's intent.
        nextStarted(activity);
        shadowOf(activity).clickMenuItem(R.id.action_View_More);
        Intent intent = nextStarted(activity);
        assertEquals(View_More.class.getName(), component(intent));
        Robolectric.buildActivity(View_More.class, intent).setup();
    }

    /**
     * The confirm text must match exactly, trailing space included. The negative button keeps the
     * activity. The positive button finishes it, and the board then reads EOF.
     */
    @Test
    public void backAsksBeforeTerminating() throws Exception {
        MainActivity activity = startConnected();
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Terminate? ",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        press(((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        assertEquals(-1, link.getInputStream().read());
    }

    @Test
    public void unpaidUserSeesAdsAndAnInterstitialAfterTwentyPresses() {
        MainActivity activity = start(null);
        assertEquals(Boolean.FALSE, prefs.getIsRemove_ads());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView_mainactivity).getVisibility());

        for (int i = 0; i < 20; i++) click(activity, R.id.btnOn1);
        assertEquals(20, prefs.getButtonClickAds_Counter());
        click(activity, R.id.btnOn1);
        assertEquals(1, prefs.getButtonClickAds_Counter());
    }

    @Test
    public void boughtRemoveAdsHidesBannerAndCountsNoPresses() {
        // Stored before launch, so the app starts as a paid user: the banner is gone and presses
        // leave the counter at 0.
        prefs.setIsRemove_ads(true);
        MainActivity activity = start(null);
        assertEquals(View.GONE, activity.findViewById(R.id.adView_mainactivity).getVisibility());
        click(activity, R.id.btnOn1);
        assertEquals(0, prefs.getButtonClickAds_Counter());
    }
}
