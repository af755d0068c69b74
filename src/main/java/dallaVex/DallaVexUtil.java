/*
 * Wraps the native library named in dllname, which performs the electronic seal and document
 * operations, and holds the handle of one open document in objID. The open methods first save any
 * document already open, then store the new handle and its page count. The page and seal methods
 * pass that handle to the native calls. addSealNew can also re-read the sealed document's bytes,
 * write hex text into them at the signature position, and reopen the result through
 * openFile(byte[]), which replaces objID.
 */
package dallaVex;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * 本类调用电子印章制作发布系统开放接口DLL接口
 */
public class DallaVexUtil {
	/**
	 * Name given to System.loadLibrary in the static block; the platform maps it to its own
	 * library file name.
	 */
	private static String dllname = "AutoDallaVexUtil";
	/**
	 * Handle of the current document, set only by the open methods; 0 means none is open, so no
	 * save is attempted before the next open.
	 */
	public int objID = 0;
	/**
	 * Set from getPageCount on each open, or forced to 1 by openFile(); gotoPage and gotoPageNew
	 * clamp requests against it.
	 */
	public int numPages = 0;
	/**
	 * Refreshed only by gotoPageNew; other page moves leave the size of the previous page here.
	 */
	public float pageWidth = 0.0F;
	public float pageHeight = 0.0F;

	public DallaVexUtil()
	{

	}
	/**
	 * Runs once when the class initialises, so the library is loaded before any native method on
	 * any instance can run.
	 */
	static
	{
		System.loadLibrary(dllname);
	}

	/**
	 * Applies the pen property to the current document by passing objID to the native overload.
	 */
	public int setPenProp(int propid, int val) {
		return setPenProp(objID, propid, val);
	}

	/**
	 * Clamps the index into 0..numPages-1 before the native call: with 5 pages, 7 becomes 4 and -2
	 * becomes 0. With numPages 0, any non-negative request becomes -1.
	 */
	public int gotoPage(int nPage) {
		if (nPage > numPages - 1) {
			nPage = numPages - 1;
		} else if (nPage < 0) {
			nPage = 0;
		}
		return gotoPage(objID, nPage);
	}

	/**
	 * Same clamping as gotoPage, then reads the new page's size into pageWidth and pageHeight, so
	 * callers should read those fields only after this call.
	 */
	public int gotoPageNew(int nPage) {
		if (nPage > numPages - 1) {
			nPage = numPages - 1;
		} else if (nPage < 0) {
			nPage = 0;
		}
		int ret = gotoPage(objID, nPage);
		pageWidth = getPageWidth(objID);
		pageHeight = getPageHeight(objID);
		return ret;
	}

	/**
	 * Builds a position string and adds a seal to the current document. In mode 1 it first tries
	 * addSeal with no certificate. On success it reads the document bytes and signature position,
	 * then reopens the patched bytes, returning 1 if the new handle is positive or -999 on any
	 * exception. Otherwise it falls through to addSeal with the certificate string.
	 */
	public int addSealNew(int page, int x, int y, String sealData, String pfxPath, String pfxPwd, String sealName, int sealMode) {
		String sealPos;
		// replace strips every "STRDATA:" occurrence, not just the prefix; the two branches differ
		// in the third field: page 0, x 100, y 200, data "abc" gives "0,100,4,200,abc" here and
		// "0,100,8,200,abc" for unprefixed data.
		if (sealData.startsWith("STRDATA:")) {
			String strData = sealData.replace("STRDATA:", "");
			sealPos = String.format("%d,%d,4,%d,%s", page, x, y, strData);
		} else {
			sealPos = String.format("%d,%d,8,%d,%s", page, x, y, sealData);
		}
		// The mode is set before any addSeal call so the native side adds the seal under it.
		setSealMode(objID, sealMode);
		if (sealMode == 1) {
			System.out.println("sealMode:" + sealMode);
			int ret = addSeal(objID, sealPos, "", "AUTO_ADD_SEAL_FROM_PATH");
			System.out.println("ret:" + ret);
			if (ret == 1) {
				int reopenedID;
				try {
					// The document bytes, digest and position are read after addSeal succeeded, so
					// they reflect the sealed document.
					byte[] data = getData(objID);
					System.out.println("pdfbs" + data.length);
					byte[] signSHAData = getSignSHAData(objID);
					System.out.println("data" + signSHAData.length);
					int signPos = getSignPos(objID);
					System.out.println("pos" + signPos);
					getKeyStore(pfxPath, pfxPwd);
					// openFile(byte[]) saves the current document, then replaces objID and
					// numPages with those of the reopened data.
					reopenedID = openFile(writeHexAt(data, signPos, null));
					System.out.println("\u76d6\u7ae0\u540e\u91cd\u6253\u5f00\u540e\u7684ID\uff1a" + reopenedID);
				} catch (Exception e) {
					e.printStackTrace();
					return -999;
				}
				// A non-positive handle does not return; control continues to the
				// certificate-based addSeal below.
				if (reopenedID > 0) {
					return 1;
				}
			}
		}
		String pfx;
		// An empty password passes the path alone; otherwise "/a.pfx" with "123" becomes
		// "/a.pfx;PWD:=123".
		if (pfxPwd.equals("")) {
			pfx = pfxPath;
		} else {
			pfx = pfxPath + ";PWD:=" + pfxPwd;
		}
		// Only the path is printed, so the password does not reach the log.
		System.out.println("pfx:" + pfxPath);
		int ret;
		if (sealMode == 2) {
			// The seal name is appended after the colon of the fixed prefix to pick the seal.
			ret = addSeal(objID, sealPos, pfx, "AUTO_ADD_SEAL_FROM_PATH:" + sealName);
		} else {
			ret = addSeal(objID, sealPos, pfx, "AUTO_ADD_SEAL_FROM_PATH:" + sealName);
		}
		System.out.println("addseal:" + ret);
		return ret;
	}

	/**
	 * Adds a seal placed by keyword text instead of page coordinates, using the same password
	 * joining as addSealNew. For example x 10, y 20, keyword "k", data "d" gives
	 * "AUTO_ADD:10,20,0,0,255,k)|(0,d".
	 */
	public int addSealByKey(String sealData, String pfxPath, String pfxPwd, String keyword, int x, int y, int sealMode) {
		String sealPos;
		if (sealData.startsWith("STRDATA:")) {
			String strData = sealData.replace("STRDATA:", "");
			sealPos = String.format("AUTO_ADD:%d,%d,%d,%d,%d,%s)|(0,%s", x, y, 0, 0, 255, keyword, strData);
		} else {
			sealPos = String.format("AUTO_ADD:%d,%d,%d,%d,%d,%s)|(0,%s", x, y, 0, 0, 255, keyword, sealData);
		}
		setSealMode(objID, sealMode);
		String pfx;
		if (pfxPwd.equals("")) {
			pfx = pfxPath;
		} else {
			pfx = pfxPath + ";PWD:=" + pfxPwd;
		}
		System.out.println("pfx:" + pfxPath);
		int ret;
		if (sealMode == 2) {
			ret = addSeal(objID, sealPos, pfx, "AUTO_ADD_SEAL_FROM_PATH:");
		} else {
			ret = addSeal(objID, sealPos, pfx, "AUTO_ADD_SEAL_FROM_PATH:");
		}
		System.out.println("addseal:" + ret);
		return ret;
	}

	/**
	 * Adds a seal with a fixed position string in mode 2 and an empty one otherwise. pfxPath is
	 * rebuilt with the password before the call.
	 */
	public int addSealQF(String sealData, String pfxPath, String pfxPwd, int sealMode) {
		if (sealData.startsWith("STRDATA:")) {
			sealData.replace("STRDATA:", "");
		}
		setSealMode(objID, sealMode);
		// Reuses pfxPath for the combined "path;PWD:=password" string when the password is not
		// empty. The logs print the path alone.
		String path = pfxPath;
		if (!pfxPwd.equals("")) {
			pfxPath = pfxPath + ";PWD:=" + pfxPwd;
		}
		System.out.println("pfx:" + path);
		int ret;
		// Mode 2 also writes the position string and the bare path to the Android log under the
		// tag "sealutil".
		if (sealMode == 2) {
			ret = addSeal(objID, "0,40000,1,3,80,8,2,3,4,5,6,", pfxPath,
					"AUTO_ADD_SEAL_FROM_PATH:");
			Log.d("sealutil", "t=0,40000,1,3,80,8,2,3,4,5,6,");
			Log.d("sealutil", "pfx=" + path);
		} else {
			ret = addSeal(objID, "", pfxPath, "AUTO_ADD_SEAL_FROM_PATH:");
		}
		System.out.println("addseal:" + ret);
		Log.d("sealutil", "ret=" + ret);
		return ret;
	}

	//打开文件前先保存已打开的文档
	public int openFile(String strFile) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		this.objID = openObj(strFile, 1);
		numPages = getPageCount(this.objID);
		return this.objID;
	}

	/**
	 * Same as openFile(String), but nMode is passed through to openObj.
	 */
	public int openFile(String strFile, int nMode) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		this.objID = openObj(strFile, nMode);
		numPages = getPageCount(this.objID);
		return this.objID;
	}

	/**
	 * Opens through openTempObj, with the same save-before-open and page-count steps as the other
	 * open methods.
	 */
	public int openTempFile(String strFile) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		this.objID = openTempObj(strFile);
		numPages = getPageCount(this.objID);
		return this.objID;
	}

	/**
	 * Byte-array form of openTempFile, backed by openTempData.
	 */
	public int openTempFile(byte[] byteData) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		this.objID = openTempData(byteData);
		numPages = getPageCount(this.objID);
		return this.objID;
	}

	/**
	 * Opens with an empty path and sets numPages to 1 without asking the native side.
	 */
	public int openFile() {
		if (objID != 0) {
			saveFile(objID, "");
		}
		this.objID = openObj("", 1);
		numPages = 1;
		return this.objID;
	}

	/**
	 * The only caller of the private openData; addSealNew reaches it to reopen patched bytes.
	 */
	public int openFile(byte[] byteData) {
		if (objID != 0) {
			saveFile(objID, "");
		}
		this.objID = openData(byteData);
		numPages = getPageCount(this.objID);
		return this.objID;
	}

	/**
	 * Inserts a page into the current document; numPages is not updated, so the clamp in gotoPage
	 * still uses the old count until the next open.
	 */
	public int insertEmptyPage(int pageIdx, int width, int height) {
		return insertPage(objID, pageIdx, width, height);
	}

	/**
	 * Loads a PKCS#12 keystore from the file with the given password. Try-with-resources closes
	 * the stream, and any of the caught exceptions is printed and yields null.
	 */
	private static KeyStore getKeyStore(String pfxPath, String pfxPwd) {
		try {
			KeyStore instance = KeyStore.getInstance("pkcs12");
			try (InputStream stream = new FileInputStream(pfxPath)) {
				instance.load(stream, pfxPwd.toCharArray());
			}
			return instance;
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return null;
	}

	//把一个字节拆成两个十六进制字符
	private byte[] toHexChars(byte b) throws Exception {
		return new byte[]{toByte((b & 0xf0) >> 4), toByte(b & 0xf)};
	}

	//把src以十六进制字符形式写入data中pos开始的位置
	private byte[] writeHexAt(byte[] data, int pos, byte[] src) {
		byte[] hex = new byte[src.length * 2];
		int idx = 0;
		try {
			for (; idx < src.length; idx++) {
				byte[] pair = toHexChars(src[idx]);
				int hexIdx = idx * 2;
				hex[hexIdx] = pair[0];
				hex[hexIdx + 1] = pair[1];
			}
			int length = hex.length;
			for (int dataIdx = pos; dataIdx < pos + length; dataIdx++) {
				data[dataIdx] = hex[dataIdx - pos];
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	//0-15转换为对应的十六进制小写字符
	private byte toByte(int value) throws Exception {
		int ch;
		switch (value) {
			case 0:
				ch = 48;
				break;
			case 1:
				ch = 49;
				break;
			case 2:
				ch = 50;
				break;
			case 3:
				ch = 51;
				break;
			case 4:
				ch = 52;
				break;
			case 5:
				ch = 53;
				break;
			case 6:
				ch = 54;
				break;
			case 7:
				ch = 55;
				break;
			case 8:
				ch = 56;
				break;
			case 9:
				ch = 57;
				break;
			case 10:
				ch = 97;
				break;
			case 11:
				ch = 98;
				break;
			case 12:
				ch = 99;
				break;
			case 13:
				ch = 100;
				break;
			case 14:
				ch = 101;
				break;
			default:
				ch = 102;
				break;
		}
		return (byte) ch;
	}

	//获取PDF文件数据，以ByteStream方式读取
	public native byte[] getData(int iObjID);
	/**
	 * Native call taking an explicit handle; the instance methods here always pass objID.
	 */
	public native byte[] getAIPData(int iObjID);
	//设置批注位置
	public native int setNotePos(int iObjID,String strNoteID,int iPage, int x, int y ,int iFlashingLastTime);
	public native int setNotePosEx(int iObjID,String strNoteID,int width,int height,int iPage, int x, int y);
	//获取Note/Seal/User信息
	//批注ID，盖章ID，用户ID
	public native String getNextNote(int iObjID,String strPointer,int iMask,String strNotesType);
	public native String getNextSeal(int iObjID,String strPointer);
	public native String getNextUser(int iObjID,String strPointer,int iMask);
	//获取指定盖章的信息
	public native String getSealInfo(int iObjID,String strSealID,int iMask);
	//添加批注字符信息
	public native int insertNote(int iObjID,String strContent,int iPageIdx,int x,int y,int width,int height,int iFontSize);
	public native byte[] getSealBmpData(String strSealName);
	public native byte[] getSealBmpDataEx(String strSealName,String strPwd);
	//获取AIP文档中指定印章的原文件数据
	public native byte[] getSealSignOriData(int iObjID,String strID);
	//获取AIP文档中指定印章的原文摘要数据
	public native byte[] getSealSignSHAData(int iObjID,String strID);
	//验证文档中指定印章的签名
	public native String verifySeal(int iObjID,String strSealID);
	//设置Android平台页面相关信息比如字体和底图
	public native int setAndroidPageInfo(int iObjID,float width,float height,int dpi,int iRotate,int iFontSize,int iDefaultPageType);
	public native int setAndroidPageInfoEx(int iObjID,float width,float height,int dpi,int iRotate,int iFontSize,int iDefaultPageType,int nBottomMargin,int bDrawScreenPage);
	//获取AIP文档中指定印章的盖章位置信息
	public native int[] getSealPos(int iObjID,String strSealID);

	/**
	 * Called by all three seal methods with a position string, a certificate string and a seal
	 * selector built as shown above.
	 */
	public native int addSeal(int iObjID, String sealPos, String pfx,String strSeal);
	/**
	 * Queried by the open methods right after the handle changes, to refresh numPages.
	 */
	public native int getPageCount(int iObjID);
	/**
	 * The seal methods call this before addSeal so the chosen mode applies to that seal.
	 */
	public native int setSealMode(int iObjID, int iMode);
	//获取签名P7文件
	public native byte[] getSealP7(int iObjID,String strSealID);
	//检查批注图章是否越界
	public native int checkNotesImg(int iObjID, int x, int y, int width, String strNote);
	/**
	 * Wrapped by setPenProp(int, int), which supplies objID.
	 */
	public native int setPenProp(int iObjID,int propid,int val);//设置笔迹属性
	public native byte[] chgP1toP7(int iObjID, String p1, String pdfext, String propid, int prop);//P1转换为P7
	public native byte[] getNotesImgData(int iObjID,int mode, int width, int height, String notext, int image_width, int image_height, String p7);
	public native int setUserInfoEx(int iObjID,String strValue,int nMode,int nEncodeType,String strExtral);
	//打开一个TIF,PDF或者版式文档文件。
	public native int openObj(String strFile,int nMode);
	//打开一个数据。
	private native int openData(byte[] byteData);
	//登录
	public native int login(int iObjID, String nStyle, int value1, String value);
	//设置值
	public native int setValue(int iObjID, String name, String value);
	public native int setValueEx(int iObjID, String name, int value1, int value2, String value);
	//获取状态
	public native int getDraftPageState(int iObjID,int pageIdx);
	//准备草稿
	public native int prepareDraftPage(int iObjID,int pageIdx);
	//绘制草稿层
	public native int  drawDraftPage(int iObjID);
	public native int drawDraftPageEx(int iObjID,int x,int y);
	/**
	 * 读取验证证书
	 *@param strFNAME :证书文件+路径
	 *@param strPWD :证书密码
	 */
	public native int verifyLic(String strFNAME,String strPWD);
	/**
	 * 添加文件
	 *@param intObjID 文件ID
	 *@param strFNAME 文件文件+路径
	 *@param intMode 模式
	 */
	public native int mergeFile(int intObjID,String strFNAME ,int intMode);
	
	/**
	 * 获取笔迹
	 *@param objID int对象ID
	 *@param nPageIdx int
	 */
	public native int[] drawPen(int objID, int nPageIdx, float fScale, float fYOffset, int nColor);
	
	/**
	 * 保存文件
	 *@param objID int
	 *@param strFNAME String
	 */
	public native int saveFile(int objID, String strFNAME);

	/**
	 * 保存文件
	 *@param objID int
	 *@param strFNAME String
	 *@param nSealSaveMode int
	 */
	public native int saveFileEx(int objID, String strFNAME, int nSealSaveMode);

	/**
	 * 是否已经保存
	 *@param objID int
	 */
	public native int isSaved(int objID);
	/**
	 * 获取注解
	 */
	public native String getNoteByIndex(int objID,int nPageIndex,int nIdx);
	public native int getNoteNum(int objID,int nPageIndex,int nType);

	/**
	 * 删除注解
	 *@param objID int
	 *@param strNoteID String
	 */
	public native int delNode(int objID, String strNoteID);
	/**
	 * 数据表字段值的获取
	 */
	public native String getValueEx(int objId, String strUserID, int nTableIdx, String strFieldKey, int nRow, String strReserve);


	/**
	 * 获取PDF文档中的所有图章的签名摘要数据
	 *@param intObjID int
	 */
	public native byte[] getSignSHAData(int intObjID);

	/**
	 * 获取PDF文档中的所有图章的P7位置
	 *@param intObjID int
	 */
	public native int getSignPos(int intObjID);
		/**	
		 * 查询正文(关键字查询)
		 *@param objID int
		 *@param keyword String
		*@param start_page int 
		*@param end_page int 
		 */
	public native String findTextEx(int objID, String keyword, int intIdx, int flag, int start_page,
	int end_page, int sealmode);

    //查询印章等信息：
    //        选章
	public native String getSealList(String filePath);

    //      制作印章
	public native String createSeal(int objID, String strSealDesp, int iType, String strKeyPos, String strKeyPath, String strExtra, int iX, int iY);
	public native byte[] getPageImgData(int objID,int intPageIdx, int intDpi,String strType);
	public native int attachPageBmp(Bitmap bitmap,int nPageIdx);
	public native int detachPageBmp(Bitmap bitmap,int nPageIdx); 
	/**
	 * Backs openTempFile(byte[]).
	 */
	public native int openTempData(byte[] byteData);
	/**
	 * Backs openTempFile(String).
	 */
	public native int openTempObj(String strFile);
	public native byte[] getAttachData(int intObjID,int nIdx);
	public native byte[] getAttachDataByName(int intObjID,String strName);
	public native int drawAndroidPage(int objID);
	
	/**
	 * Unclamped form; the instance methods gotoPage and gotoPageNew clamp nPage before calling it.
	 */
	public native int gotoPage(int objId,int nPage);
	//获取位置
	public native String hitTest(int objID,int x,int y);


	public native int insertPicture(int objId,String strObjId,int nPageIdx,int x,int y,int width);
	public native int insertEmbFile(int intObjId,String strPathFileName,String strOleName,int x,int y,int nType);
	/**
	 * Wrapped by insertEmptyPage, which supplies objID.
	 */
	public native int insertPage(int objId,int nPageIdx,int width,int height);
	public native int drawAndroidPageEx(int objId,int nPageIdx,int bPrintmain);
	public native int undo(int objId);
	public native int undoAll(int objId);
	public native int delPage(int objId,int nPageIdx);
	/**
	 * Read by gotoPageNew together with getPageHeight after the page move.
	 */
	public native float getPageWidth(int objId);
	public native float getPageHeight(int objId);
	public native int pasteNodes(int nDestObjId,String ngspStrings);
	public native int pasteNodesEx(int nDestObjId,String ngspStrings,int pageIdx,int x,int y,int iWidth,int iHeight);
	public native int setSealBmpData(int objID, String strFilePath, int nTransColor);
	public native int cancelDrawPage(int objID);
	public native int pasteNodesToArea(int nDestObjId,String ngspStrings,String strArea);

	public native int insertPictureArea(int objId,String strFileName,int nPage,int x,int y,int iwidth,String area);

	public native String copyNodes(int objId);
	public native String copyNodesEx(int objId, int nPageIdx, String strArea);
	
	public native String getValue(int objId, String strItem);

	public native String findText(int objId, String strText, int intIdx, int nFlag, int nStartPage, int nEndPage);
}
