/*
 * Exercises the reader's edit tools on an OFD file written by ReaderTest, then the handwriting pad
 * PopWriteActivity and the seal maker CreateSignActivity. ReaderTest.prepare and finish set up and
 * tear down the shared environment. ReaderTest's helpers also open files, start activities, drain
 * the looper, read toasts, send touches and read private fields. The tools dialog opens only for a
 * signed-in user, so tools signs in first. Seals reach the reader through the database: SealDao or
 * CreateSignActivity writes them, and the reader's seal list picks them up once the reader is
 * paused and resumed through returnTo.
 */
package com.caltemex.dj_ofd_reader;

import static com.caltemex.dj_ofd_reader.ReaderTest.field;
import static com.caltemex.dj_ofd_reader.ReaderTest.idle;
import static com.caltemex.dj_ofd_reader.ReaderTest.ofd;
import static com.caltemex.dj_ofd_reader.ReaderTest.open;
import static com.caltemex.dj_ofd_reader.ReaderTest.start;
import static com.caltemex.dj_ofd_reader.ReaderTest.toast;
import static com.caltemex.dj_ofd_reader.ReaderTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.customviews.BottomFountionDialog;
import com.caltemex.dj_ofd_reader.db.bean.SealBean;
import com.caltemex.dj_ofd_reader.db.dao.SealDao;
import com.caltemex.dj_ofd_reader.db.service.SealService;
import com.caltemex.dj_ofd_reader.fragment.MainFragment;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.dj_ofd_reader.utils.FileUtil;
import com.caltemex.showpdf.DJContentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The reader's edit tools (text notes, handwriting, seals) and the handwriting and seal pads. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
    /**
     * Application context, used for fonts, preferences, the content resolver and the seal service.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must run before any reader is opened; finish undoes it after each test.
        ReaderTest.prepare();
    }

    @After
    public void tearDown() {
        ReaderTest.finish();
    }

    /** Signs in as LoginFragment does and opens the floating button's dialog. */
    private static BottomFountionDialog tools(OpenFileActivity reader) {
        // Both the MyApp session and the LOGIN_FLAG preference are set, since the floating button
        // refuses a user who is not signed in.
        MyApp.signIn(reader, "a@mail.example", "secret");
        ClfUtil.addSP(reader, "LOGIN_FLAG", true);
        reader.findViewById(R.id.suspension_image_openfile).performClick();
        // The dialog is shown through the looper, so the looper is drained before ShadowDialog is
        // asked for the newest dialog.
        idle();
        return (BottomFountionDialog) ShadowDialog.getLatestDialog();
    }

    private static OpenFileActivity reader() throws Exception {
        return open(ofd("notes.ofd", "alpha", "beta"));
    }

    private static void tap(View v, float x, float y) {
        // A tap is a touch whose start and end points are the same.
        touch(v, x, y, x, y);
    }

    /** The user comes back to the activity from another screen. */
    private static void returnTo(Activity a) {
        // Only controllers recorded in ReaderTest.started can be cycled; pause then resume runs
        // the activity's resume code, which the list counts below depend on.
        for (ActivityController<?> c : ReaderTest.started) {
            if (c.get() == a) c.pause().resume();
        }
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void floatingButtonNeedsSignedInUser() throws Exception {
        OpenFileActivity reader = reader();
        // Without sign-in the click shows the refusal toast and starts MainActivity.
        reader.findViewById(R.id.suspension_image_openfile).performClick();
        assertEquals("您没有登录暂不允许该操作", toast());
        // Starting the captured intent shows MainActivity opens on tab 2 of MainFragment and from
        // there launches LoginActivity.
        MainActivity main = start(MainActivity.class, shadowOf(reader).getNextStartedActivity());
        assertEquals(2, ((MainFragment) main.getSupportFragmentManager().getFragments().get(0)).getCurrTab());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once tools has signed in, the same button opens the dialog and hides itself.
        assertTrue(tools(reader).isShowing());
        assertEquals(View.GONE, visibility(reader, R.id.suspension_image_openfile));
    }

    @Test
    public void textNotePlacedAtTapWithChosenStyleAndNoteEditedWithAction7() throws Exception {
        File fonts = new File(Constant.getFontsPath(ctx));
        ClfUtil.copyDJFileFromAssets(ctx, "fonts", fonts.getPath()); // as MainActivity's first start
        // Copies the bundled 宋体 font as 楷体 so the face spinner has a second face to choose.
        Files.copy(new File(fonts, "宋体.ttf").toPath(), new File(fonts, "楷体.ttf").toPath());
        OpenFileActivity reader = reader();
        DJContentView view = reader.contentView;
        tools(reader).findViewById(R.id.text_image_dialog).performClick();
        // Choosing the text tool sets the view's current action to 6.
        assertEquals(6, view.getCurrAction());

        // A tap on the page in that mode opens the text editing panel.
        tap(view, 64, 100);
        assertEquals(View.VISIBLE, visibility(reader, R.id.editLayout));
        ((Spinner) reader.findViewById(R.id.textsize_spinner_setting)).setSelection(14);
        Spinner faces = reader.findViewById(R.id.font_spinner_setting);
        // The face list order is not fixed, so the index of 楷体 is taken from the first item.
        faces.setSelection(faces.getItemAtPosition(0).equals("楷体") ? 0 : 1);
        // Spinner selections reach their listeners only once the looper is drained.
        idle();
        // Clicks bold, italic, background and text colour, then the red swatch, which gets the
        // text_select_back highlight.
        for (int id : new int[]{R.id.blod_image_setting, R.id.slant_image_setting, R.id.back_image_setting,
                R.id.textColor_image_setting, R.id.layout_red}) {
            reader.findViewById(id).performClick();
        }
        assertEquals(ctx.getColor(R.color.text_select_back),
                ((ColorDrawable) reader.findViewById(R.id.layout_red).getBackground()).getColor());
        ((EditText) reader.findViewById(R.id.editArea)).setText("批注");
        reader.findViewById(R.id.btn_ok).performClick();

        // Edit mode and then a tap on the same point selects the note just placed, making it the
        // current node of type 4.
        reader.findViewById(R.id.edit_image_openfile).performClick();
        tap(view, 64, 100);
        String note = view.currNodeName;
        assertEquals(4, view.getCurrNodeType());
        // Size index 14 is expected to come out as 24, both toggles as 1, and the colours as these
        // ints.
        String[][] props = {{"FACENAME", "楷体"}, {"FONTSIZE", "24"}, {"FONTBOLD", "1"}, {"FONTITALIC", "1"},
                {"BACKCOLOR", "" + Color.parseColor("#EEDDFF")}, {"FRONTCOLOR", "" + Color.BLUE}};
        for (String[] p : props) {
            // The first argument is the failure message, so a mismatch names the property.
            assertEquals(p[0], p[1], view.getValueEx(note, 2, "", 0, ":PROP:" + p[0]));
        }
        assertEquals("批注", view.getValueEx(note, 2, "", 0, ""));

        // A note made straight through the view, not through the tool, must also open the editor
        // with its current text when tapped.
        view.insertNote("box", 2, 0, 20000, 30000, 5000, 3000);
        view.setValue("box", "旧值");
        // 140, 200 in view pixels is expected to fall inside the box inserted above.
        tap(view, 140, 200);
        EditText text = reader.findViewById(R.id.editArea);
        assertEquals("旧值", text.getText().toString());
        text.setText("新值");
        reader.findViewById(R.id.btn_ok).performClick();
        assertEquals("新值", view.getValueEx("box", 2, "", 0, ""));
        // Confirming the edit returns the view to action 0 and brings back the normal action bar
        // and the floating button.
        assertEquals(0, view.getCurrAction());
        assertEquals(View.VISIBLE, visibility(reader, R.id.actionbar_layout_openfile));
        assertEquals(View.VISIBLE, visibility(reader, R.id.suspension_image_openfile));
    }

    @Test
    public void handwritingFromPadLandsAtTapAndSealFromListIsPlaced() throws Exception {
        OpenFileActivity reader = reader();
        DJContentView view = reader.contentView;
        BottomFountionDialog tools = tools(reader);
        tools.findViewById(R.id.write_image_dialog).performClick();
        // The handwriting tool sets action 4.
        assertEquals(4, view.getCurrAction());
        ((SeekBar) tools.findViewById(R.id.penwidth_seekbar_setting)).setProgress(6);
        tools.findViewById(R.id.layout_red).performClick();
        // Seekbar progress 6 becomes the view's pen width unchanged, and the red swatch sets
        // penColor.
        assertEquals(6, field(view, "penWidth"));
        assertEquals(Color.RED, field(view, "penColor"));
        // The dialog is cancelled before drawing so the touches reach the page.
        tools.cancel();

        // The tap marks where the handwriting goes; the pad is then started by hand with the
        // extras the reader would send.
        tap(view, 64, 100);
        PopWriteActivity pad = start(PopWriteActivity.class, new Intent(reader, PopWriteActivity.class)
                .putExtra("type", "SIGN_AUTO").putExtra("penColor", "#ff0000"));
        // One drag from (20,20) to (120,60) on the pad's drawing view makes a single stroke.
        touch(((ViewGroup) pad.findViewById(R.id.popLayout)).getChildAt(0), 20, 20, 120, 60);
        pad.findViewById(R.id.btnOK1).performClick();
        // The pad's result intent is passed to the reader as an activity result, as the system
        // would do on return.
        reader.onActivityResult(501, 1, shadowOf(pad).getResultIntent());
        // Finishing leaves edit mode: action 0, the edit bar gone and the floating button back.
        reader.findViewById(R.id.accomplish_text_openfile).performClick();
        assertEquals(0, view.getCurrAction());
        assertEquals(View.GONE, visibility(reader, R.id.edit_actionbar_openfile));
        assertEquals(View.VISIBLE, visibility(reader, R.id.suspension_image_openfile));
        // Tapping the same point again selects the new handwriting node, type 2, whose stroke list
        // holds the one stroke.
        tap(view, 64, 100);
        assertEquals(2, view.getCurrNodeType());
        // nodes is the view's private map from node name to node.
        Object node = ((Map<?, ?>) field(view, "nodes")).get(view.currNodeName);
        assertEquals(1, ((List<?>) field(node, "strokes")).size());

        // The seal image is a blank 30×20 bitmap in Base64, later compared with what the view
        // stores.
        String seal = FileUtil.bitmapToBase64(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        // User id 1 is the seed account, whose seals the tools dialog lists.
        new SealDao(reader).insertSeal(new SealBean(7L, 1L, "公章", 2, seal, "来源", 0, 0, 0, null, null));
        // A tap at a new spot sets where the seal will go before the seal list is opened.
        tap(view, 160, 200);
        tools = tools(reader);
        tools.findViewById(R.id.sale_image_dialog).performClick();
        idle();
        RecyclerView seals = tools.findViewById(R.id.list_sale_setting);
        assertEquals(1, seals.getAdapter().getItemCount());
        // Picking a seal closes the dialog; the following tap places it, and its type-3 value
        // equals the same Base64 text.
        seals.getChildAt(0).performClick();
        assertFalse(tools.isShowing());
        tap(view, 160, 200);
        assertEquals(seal, view.getValueEx(view.currNodeName, 3, "", 0, ""));
    }

    @Test
    public void popWriteHonoursSettingsAndSavesPfxPng() throws Exception {
        // The PNG the pad writes on save; adding it to created lets ReaderTest.finish remove it.
        File png = new File(Constant.PNG_PATH);
        ReaderTest.created.add(png);
        // defaults: transparent, movable, no background picture
        PopWriteActivity pad = pad();
        // With no preferences set, the pad's background is partly transparent.
        assertTrue(pad.findViewById(R.id.signCon).getBackground().getAlpha() < 255);
        DJContentView write = (DJContentView) ((ViewGroup) pad.findViewById(R.id.popLayout)).getChildAt(0);
        assertNull(field(write, "back"));
        View title = pad.findViewById(R.id.title_drag);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pad.getWindow().getDecorView().getLayoutParams();
        int y = lp.y;
        // Dragging the title 10 px up moves the window's layout y from y to y - 10.
        touch(title, 100, 100, 100, 90);
        assertEquals(y - 10, lp.y);

        touch(write, 20, 20, 120, 60);
        pad.findViewById(R.id.btnOK1).performClick();
        // OK gives result code 1 with no writeData extra; the signature goes to the PNG file
        // instead, which must decode as a bitmap.
        assertEquals(1, shadowOf(pad).getResultCode());
        assertFalse(shadowOf(pad).getResultIntent().hasExtra("writeData"));
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));

        // These preferences turn transparency and moving off and a background picture on; the next
        // pad reads them when it starts.
        ClfUtil.addSP(ctx, "SIGN_ISTRANSPARENT", "0");
        ClfUtil.addSP(ctx, "SIGN_ISMOVE", "0");
        ClfUtil.addSP(ctx, "SIGN_ISBACK", "1");
        pad = pad();
        assertEquals(255, pad.findViewById(R.id.signCon).getBackground().getAlpha());
        // With moving off, the drag title is hidden.
        assertEquals(View.GONE, pad.findViewById(R.id.title_drag).getVisibility());
        assertNotNull(field(((ViewGroup) pad.findViewById(R.id.popLayout)).getChildAt(0), "back"));
        pad.findViewById(R.id.btnOK1).performClick();
        // OK with nothing drawn leaves no PNG at that path, not even the one from the first save.
        assertFalse(png.exists());
    }

    private PopWriteActivity pad() {
        // SIGN_AUTO_PFX is the type whose save writes the PNG above; the reader test uses
        // SIGN_AUTO instead.
        return start(PopWriteActivity.class, new Intent(ctx, PopWriteActivity.class)
                .putExtra("type", "SIGN_AUTO_PFX").putExtra("penColor", "#000000"));
    }

    @Test
    public void createSignStoresPenAndPictureSealsThatShowInReaderLists() throws Exception {
        OpenFileActivity reader = reader();
        BottomFountionDialog tools = tools(reader);
        tools.findViewById(R.id.sale_image_dialog).performClick();
        idle();
        RecyclerView list = tools.findViewById(R.id.list_sale_setting);
        // The seed user starts with no seals, so the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());
        tools.findViewById(R.id.layout_create_signature).performClick();
        // layout_create_signature starts CreateSignActivity, whose intent is captured and started
        // by hand.
        CreateSignActivity camera = start(CreateSignActivity.class, shadowOf(reader).getNextStartedActivity());
        camera.findViewById(R.id.layout_photo_create_sign).performClick();
        Intent shot = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera never runs; its thumbnail result is delivered as a 40×20 bitmap under the
        // "data" extra.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        camera.findViewById(R.id.layout_accomplish_create_sign).performClick();
        // The saved photo becomes a seal, and the reader's list shows it only after a pause and
        // resume.
        returnTo(reader);
        assertEquals(1, list.getAdapter().getItemCount());

        // Started with no intent, the screen takes a drawing straight away.
        CreateSignActivity pen = start(CreateSignActivity.class, null);
        pen.findViewById(R.id.layout_setting_create_sign).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((SeekBar) settings.findViewById(R.id.penwidth_seekbar_setting)).setProgress(12);
        // The settings dialog's width 12 and red swatch apply to the drawing view.
        settings.findViewById(R.id.layout_red).performClick();
        DJContentView signPad = (DJContentView) ((ViewGroup) pen.findViewById(R.id.layout_create_sign)).getChildAt(0);
        assertEquals(Color.RED, field(signPad, "penColor"));
        // A horizontal stroke: y stays at 40.
        touch(signPad, 20, 40, 200, 40);
        pen.findViewById(R.id.layout_accomplish_create_sign).performClick();

        // a photo taken, then the handwriting button: the drawing is stored
        CreateSignActivity mixed = start(CreateSignActivity.class, null);
        mixed.findViewById(R.id.layout_photo_create_sign).performClick();
        shadowOf(mixed).receiveResult(shadowOf(mixed).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        mixed.findViewById(R.id.layout_sign_create_sign).performClick();
        touch(((ViewGroup) mixed.findViewById(R.id.layout_create_sign)).getChildAt(0), 20, 40, 200, 40);
        mixed.findViewById(R.id.layout_accomplish_create_sign).performClick();

        CreateSignActivity empty = start(CreateSignActivity.class, null);
        // Finishing with neither a photo nor a drawing closes the screen.
        empty.findViewById(R.id.layout_accomplish_create_sign).performClick();
        assertTrue(empty.isFinishing());

        CreateSignActivity album = start(CreateSignActivity.class, null);
        album.findViewById(R.id.layout_album_create_sign).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/9");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picked image is served for that URI by the shadow content resolver as PNG bytes.
        shadowOf(ctx.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        album.findViewById(R.id.layout_accomplish_create_sign).performClick();

        List<SealBean> stored = new SealService(ctx).queryByAccount("HWSEALDEMO");
        // Photo, pen, mixed and album make four seals; the empty screen added none.
        assertEquals(4, stored.size());
        List<Integer> penHeights = new ArrayList<>();
        for (SealBean s : stored) {
            // Type 1 marks the drawn seals, whose stored bitmap heights are checked.
            if (s.getType() == 1) penHeights.add(FileUtil.base64ToBitmap(s.getData()).getHeight());
        }
        Collections.sort(penHeights);
        // Both strokes are horizontal, so height follows pen width as 2·width+1: width 12 gives
        // 25, and the mixed drawing at the pad's starting width gives 21.
        assertEquals(List.of(2 * 10 + 1, 2 * 12 + 1), penHeights);
        returnTo(reader);
        // After another resume the list holds 2, so only one of the three later seals joined the
        // photo seal.
        assertEquals(2, list.getAdapter().getItemCount());
        tools.findViewById(R.id.layout_sign_setting).performClick();
        // Clicking layout_sign_setting leaves the count at 2.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
