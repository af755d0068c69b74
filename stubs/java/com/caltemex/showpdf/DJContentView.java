// Stand-in for the vendor viewer SDK (com.caltemex.showpdf): a View that keeps the document state
// (pages, OFD page text, notes, strokes, actions). It is not a renderer and does not draw documents.
package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DJContentView extends View {
    /** Document units across a page width. */
    private static final int DOC_WIDTH = 50000;
    private static final int SEAL_TYPE = 3;
    private static final Pattern OFD_PAGE = Pattern.compile("(.*)Pages/Page_(\\d+)/Content\\.xml");
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static int openCount;

    public boolean needDrawPageNum = true;
    public boolean canMoveWriteArea, canZoomWriteArea, canZoomFSHW, canMoveFSHW, canZoomNormalNode, canMoveNormalNode;
    public String currNodeName = "";
    public String xukuangnode = "";

    private Handler handler;
    private String openedPath;
    private byte[] data;
    private int pageCount, currPage;
    private final List<Page> pages = new ArrayList<>();
    private String findText;
    private int findPage = -1, findIdx;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private int nodeSeq;
    private int saved = 1;
    private int currAction;
    private boolean locked, allowGesture = true, fingerWrite, handWrite;
    private PageMode pageMode = PageMode.MultiPage;
    private int clickPage, clickX, clickY, clickW, clickH, downX, downY;
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke stroke;
    private int penWidth = 3, penColor = Color.BLACK;
    private int padW, padH, alpha = 255;
    private Bitmap back;

    private static class Page {
        final StringBuilder text = new StringBuilder();
        /** Each run: {start index in text, x mm, y mm}. */
        final List<float[]> runs = new ArrayList<>();
        float widthMm;
    }

    private static class Node {
        int type, page, x, y, w, h;
        String value = "";
        final Map<String, String> props = new HashMap<>();
        List<Stroke> strokes = new ArrayList<>();
    }

    private static class Stroke {
        final int width, color;
        final List<PointF> points = new ArrayList<>();

        Stroke(int width, int color) {
            this.width = width;
            this.color = color;
        }
    }

    public DJContentView(Context context) {
        super(context);
    }

    public DJContentView(Context context, boolean handWrite, int width, int height, int mode, boolean showBack, Bitmap back) {
        this(context, handWrite, width, height, mode, showBack, back, 255);
    }

    public DJContentView(Context context, boolean handWrite, int width, int height, int mode, int alpha, boolean showBack) {
        this(context, handWrite, width, height, mode, showBack, null, alpha);
    }

    public DJContentView(Context context, boolean handWrite, int width, int height, int mode, boolean showBack, Bitmap back, int alpha) {
        super(context);
        this.handWrite = handWrite;
        this.padW = width;
        this.padH = height;
        this.back = showBack ? back : null;
        this.alpha = alpha;
    }

    public void setMyhandler(Handler handler) {
        this.handler = handler;
    }

    /** Licence check: this stand-in holds no licence, so it always refuses. */
    public int verifyUc(String code) {
        return -1;
    }

    public int login(String userName, int userType, String password) {
        return TextUtils.isEmpty(userName) ? -1 : 0;
    }

    public int openFile(String path) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return -1;
        }
        pages.clear();
        nodes.clear();
        strokes.clear();
        int count = 1;
        if (bytes.length > 1 && bytes[0] == 'P' && bytes[1] == 'K') {
            if (!readOfd(bytes)) {
                return -2;
            }
            count = pages.size();
        } else if (new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            Matcher m = PDF_PAGE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            count = 0;
            while (m.find()) {
                count++;
            }
        }
        data = bytes;
        openedPath = path;
        pageCount = Math.max(1, count);
        currPage = 0;
        findPage = -1;
        saved = 1;
        send(10001, 1);
        return ++openCount;
    }

    public int openTempFile(String path) {
        return openFile(path);
    }

    private boolean readOfd(byte[] bytes) {
        TreeMap<String, Page> found = new TreeMap<>();
        float docWidth = 0;
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
                Matcher m = OFD_PAGE.matcher(e.getName());
                if (m.matches()) {
                    found.put(m.group(1) + String.format("%010d", Long.parseLong(m.group(2))), parsePage(zin.readAllBytes()));
                } else if (e.getName().endsWith("Document.xml") && docWidth <= 0) {
                    docWidth = parsePage(zin.readAllBytes()).widthMm;
                }
            }
        } catch (IOException e) {
            return false;
        }
        for (Page p : found.values()) {
            if (p.widthMm <= 0) {
                p.widthMm = docWidth > 0 ? docWidth : 210;
            }
            pages.add(p);
        }
        return true;
    }

    /** Text of TextCode elements with their positions (mm), else any element text; and the PhysicalBox width. */
    private static Page parsePage(byte[] xml) {
        Page page = new Page();
        StringBuilder other = new StringBuilder();
        String elem = "";
        float bx = 0, by = 0, x = 0, y = 0;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new ByteArrayInputStream(xml), null);
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    elem = p.getName();
                    if (elem.endsWith("TextObject")) {
                        float[] b = nums(p.getAttributeValue(null, "Boundary"));
                        bx = b[0];
                        by = b[1];
                    } else if (elem.endsWith("TextCode")) {
                        if (p.getAttributeValue(null, "X") != null) x = nums(p.getAttributeValue(null, "X"))[0];
                        if (p.getAttributeValue(null, "Y") != null) y = nums(p.getAttributeValue(null, "Y"))[0];
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    elem = "";
                } else if (ev == XmlPullParser.TEXT) {
                    if (elem.endsWith("TextCode")) {
                        page.runs.add(new float[]{page.text.length(), bx + x, by + y});
                        page.text.append(p.getText());
                    } else if (elem.endsWith("PhysicalBox")) {
                        page.widthMm = nums(p.getText())[2];
                    } else if (!p.getText().trim().isEmpty()) {
                        other.append(p.getText().trim());
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // keeps what was read before the error
        }
        if (page.runs.isEmpty() && other.length() > 0) {
            page.runs.add(new float[]{0, 0, 0});
            page.text.append(other);
        }
        return page;
    }

    private static float[] nums(String s) {
        float[] r = new float[4];
        String[] parts = s == null ? new String[0] : s.trim().split("\\s+");
        for (int i = 0; i < parts.length && i < 4; i++) {
            r[i] = parts[i].matches("-?\\d+(\\.\\d+)?") ? Float.parseFloat(parts[i]) : 0;
        }
        return r;
    }

    private void send(int what, int arg1) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void gotoPage(int page) {
        int p = Math.max(0, Math.min(page, pageCount - 1));
        if (p != currPage) {
            currPage = p;
            send(10005, 0);
        }
        invalidate();
    }

    /**
     * Only the page changes here: the offsets and the point are ignored, whereas the viewer SDK
     * also scrolls to that spot within the page.
     */
    public void gotoPostion(int page, int offsetX, int offsetY, int x, int y) {
        gotoPage(page);
    }

    /**
     * The mode is stored but never read in this stub, so the page layout stays the same in every
     * mode, unlike the viewer SDK.
     */
    public void setPageMode(PageMode mode) {
        pageMode = mode;
        invalidate();
    }

    /**
     * Finds text in the OFD page texts from the current page, down (direction 0) or up (1); a repeated
     * search continues after (or before) the last match. pageRange 1 searches the current page only.
     * Answers "page,x,y" (0-based page, document units) or "".
     */
    public String findTextEx(String text, int type, int pageRange, int endPage, int direction, int count) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        boolean again = text.equals(findText) && findPage == currPage;
        int last = Math.min(Math.min(endPage, pageCount), pages.size()) - 1;
        for (int p = currPage; p >= 0 && p <= last; p += direction == 1 ? -1 : 1) {
            Page page = pages.get(p);
            String s = page.text.toString();
            int i;
            if (direction == 1) {
                i = s.lastIndexOf(text, p == currPage && again ? findIdx - 1 : s.length());
            } else {
                i = s.indexOf(text, p == currPage && again ? findIdx + 1 : 0);
            }
            if (i >= 0) {
                findText = text;
                findPage = p;
                findIdx = i;
                float[] run = page.runs.get(0);
                for (float[] r : page.runs) {
                    if (r[0] <= i) run = r;
                }
                return p + "," + (int) (run[1] * DOC_WIDTH / page.widthMm) + "," + (int) (run[2] * DOC_WIDTH / page.widthMm);
            }
            if (pageRange == 1) {
                break;
            }
        }
        return "";
    }

    public int saveFile(String path) {
        return saveFileEx(path, 0);
    }

    /** Writes the opened bytes to path (the opened path when empty); returns 1, or 0 on failure. */
    public int saveFileEx(String path, int mode) {
        if (data == null) {
            return 0;
        }
        try {
            Files.write(new File(TextUtils.isEmpty(path) ? openedPath : path).toPath(), data);
        } catch (IOException e) {
            return 0;
        }
        saved = 1;
        return 1;
    }

    public int isSaved() {
        return saved;
    }

    public void disposeResource() {
        data = null;
        pages.clear();
        nodes.clear();
        strokes.clear();
        pageCount = 0;
        currPage = 0;
        back = null;
        handler = null;
    }

    public void freshPDF() {
        invalidate();
    }

    public void freshClearPDF() {
        invalidate();
    }

    private Node addNode(String name, int type, int page, int x, int y, int w, int h) {
        Node n = new Node();
        n.type = type;
        n.page = page;
        n.x = x;
        n.y = y;
        n.w = w;
        n.h = h;
        nodes.put(name, n);
        saved = 0;
        return n;
    }

    public String insertNote(String name, int type, int page, int x, int y, int w, int h) {
        addNode(name, type, page, x, y, w, h);
        return name;
    }

    public String insertNoteByWH(String name, int type, int page, int x, int y, int w, int h) {
        return insertNote(name, type, page, x, y, w, h);
    }

    /** Places the base64 image as a seal at the click position of the current page, sized by zoom (%). */
    public String addHandSeal(String imageBase64, String sealName, String password, int sealType, int zoom) {
        Bitmap b = null;
        try {
            byte[] img = Base64.decode(imageBase64, Base64.DEFAULT);
            b = BitmapFactory.decodeByteArray(img, 0, img.length);
        } catch (IllegalArgumentException e) {
            // not base64
        }
        if (b == null) {
            return "";
        }
        String name = "HandSeal" + (++nodeSeq);
        addNode(name, SEAL_TYPE, currPage, clickX, clickY, toDoc(b.getWidth() * zoom / 100f), toDoc(b.getHeight() * zoom / 100f)).value = imageBase64;
        return name;
    }

    /** Puts strokes from getNodes() into the node; returns 1, or 0 for an unknown node or bad text. */
    public int pasteNodesToArea(String name, String nodesText) {
        Node n = nodes.get(name);
        if (n == null || TextUtils.isEmpty(nodesText)) {
            return 0;
        }
        List<Stroke> list = new ArrayList<>();
        try {
            for (String s : nodesText.split("\\|")) {
                Stroke st = new Stroke(penWidth, penColor);
                for (String pt : s.split(";")) {
                    String[] xy = pt.split(",");
                    st.points.add(new PointF(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
                }
                list.add(st);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return 0;
        }
        n.strokes = list;
        saved = 0;
        return 1;
    }

    /** Plain text sets the node value; ":PROP:NAME:value" sets a property. Returns 1, or 0 for an unknown node. */
    public int setValue(String name, String value) {
        Node n = nodes.get(name);
        if (n == null) {
            return 0;
        }
        int i = value.indexOf(':', 6);
        if (value.startsWith(":PROP:") && i > 0) {
            n.props.put(value.substring(6, i), value.substring(i + 1));
        } else {
            n.value = value;
        }
        saved = 0;
        return 1;
    }

    public int setValueEx(String name, int type, int flag, String value) {
        return setValue(name, value);
    }

    /** The node value, or the property when key is ":PROP:NAME"; "errorcode" for an unknown node. */
    public String getValueEx(String name, int type, String roleCode, int flag, String key) {
        Node n = nodes.get(name);
        if (n == null) {
            return "errorcode";
        }
        if (key != null && key.startsWith(":PROP:")) {
            String v = n.props.get(key.substring(6));
            return v == null ? "" : v;
        }
        return n.value;
    }

    public int check(String name, int mode) {
        return nodes.containsKey(name) ? 1 : 0;
    }

    public boolean isEditBoxNode(String name) {
        Node n = nodes.get(name);
        return n != null && (n.type == 2 || n.type == 10);
    }

    public int getCurrNodeType() {
        Node n = nodes.get(currNodeName);
        return n == null ? 0 : n.type;
    }

    public boolean isUseDefaultPopView() {
        return false;
    }

    public void setCurrAction(int action) {
        currAction = action;
    }

    public int getCurrAction() {
        return currAction;
    }

    public void lockScreen() {
        locked = true;
    }

    public void unLockScreen() {
        locked = false;
    }

    public boolean isLockScreen() {
        return locked;
    }

    /**
     * The flag is stored but never read in this stub, so touch handling is the same either way,
     * whereas the viewer SDK stops gestures when it is off.
     */
    public void setAllowGesture(boolean allow) {
        allowGesture = allow;
    }

    public void setUseFingerWrite(boolean use) {
        fingerWrite = use;
    }

    public int getClickPage() {
        return clickPage;
    }

    public int getClickNodeX() {
        return clickX;
    }

    public int getClickNodeY() {
        return clickY;
    }

    public int getClickNodeWidth() {
        return clickW;
    }

    public int getClickNodeHeight() {
        return clickH;
    }

    private int viewW() {
        return getWidth() > 0 ? getWidth() : Math.max(1, padW);
    }

    private int viewH() {
        return getHeight() > 0 ? getHeight() : Math.max(1, padH);
    }

    private int toDoc(float px) {
        return (int) (px * DOC_WIDTH / viewW());
    }

    /**
     * Records the click (page, and the area from the down point to the current point in document units).
     * In a handwriting pad, or in action 4 with finger writing on (or a stylus), records a stroke. On a
     * click that drew nothing, selects the node under the down point (action 3 erases it).
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (locked) {
            return true;
        }
        int act = e.getActionMasked();
        int x = toDoc(e.getX()), y = toDoc(e.getY());
        if (act == MotionEvent.ACTION_DOWN) {
            clickPage = currPage;
            downX = x;
            downY = y;
            if (handWrite || currAction == 4 && (fingerWrite || e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)) {
                stroke = new Stroke(penWidth, penColor);
                strokes.add(stroke);
                saved = 0;
            }
        }
        clickX = Math.min(downX, x);
        clickY = Math.min(downY, y);
        clickW = Math.abs(x - downX);
        clickH = Math.abs(y - downY);
        if (stroke != null) {
            stroke.points.add(new PointF(e.getX(), e.getY()));
            invalidate();
        }
        if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            if (stroke == null) {
                selectNodeAt(downX, downY);
            }
            stroke = null;
        }
        return true;
    }

    private void selectNodeAt(int x, int y) {
        currNodeName = "";
        for (Map.Entry<String, Node> e : nodes.entrySet()) {
            Node n = e.getValue();
            if (n.page == clickPage && x >= n.x && x <= n.x + n.w && y >= n.y && y <= n.y + n.h) {
                currNodeName = e.getKey();
            }
        }
        if (currAction == 3 && !currNodeName.isEmpty()) {
            nodes.remove(currNodeName);
            currNodeName = "";
            saved = 0;
        }
    }

    public void setPenAttr(int width, int color) {
        penWidth = width;
        penColor = color;
    }

    public void undoAll(boolean refresh) {
        strokes.clear();
        if (refresh) {
            invalidate();
        }
    }

    /** Strokes as "x,y;x,y|x,y;..." in view pixels; "" when nothing is drawn. */
    public String getNodes() {
        StringBuilder sb = new StringBuilder();
        for (Stroke st : strokes) {
            if (sb.length() > 0) sb.append('|');
            for (int i = 0; i < st.points.size(); i++) {
                PointF p = st.points.get(i);
                sb.append(i > 0 ? ";" : "").append((int) p.x).append(',').append((int) p.y);
            }
        }
        return sb.toString();
    }

    /** The strokes drawn on a bitmap of the view's size (cut to the strokes' bounds when cut); null when nothing is drawn. */
    public Bitmap getHandWriteBitmap(boolean cut, boolean withBack) {
        if (strokes.isEmpty()) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(viewW(), viewH(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        if (withBack && back != null) {
            c.drawBitmap(back, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
        }
        drawStrokes(c);
        if (!cut) {
            return bmp;
        }
        Rect r = null;
        for (Stroke st : strokes) {
            for (PointF p : st.points) {
                Rect pr = new Rect((int) p.x - st.width, (int) p.y - st.width, (int) p.x + st.width + 1, (int) p.y + st.width + 1);
                if (r == null) r = pr;
                else r.union(pr);
            }
        }
        if (!r.intersect(0, 0, bmp.getWidth(), bmp.getHeight())) {
            return bmp;
        }
        return Bitmap.createBitmap(bmp, r.left, r.top, r.width(), r.height());
    }

    public boolean savePng(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private void drawStrokes(Canvas c) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Stroke st : strokes) {
            Path path = new Path();
            path.moveTo(st.points.get(0).x, st.points.get(0).y);
            for (PointF p : st.points) {
                path.lineTo(p.x, p.y);
            }
            paint.setStrokeWidth(st.width);
            paint.setColor(st.color);
            c.drawPath(path, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (back != null) {
            Paint p = new Paint();
            p.setAlpha(alpha);
            canvas.drawBitmap(back, null, new Rect(0, 0, getWidth(), getHeight()), p);
        }
        drawStrokes(canvas);
    }
}
