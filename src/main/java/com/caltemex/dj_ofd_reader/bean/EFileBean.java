/*
 * Serializable entry that lets database folders and files be handled as one kind of list item. A
 * FolderBean, or a FileBean plus the path of its parent, is converted into this flat form. In that
 * form, type tells a folder (1) from a file (0), and local records whether the item belongs to the
 * recent root, the favourites root or an ordinary folder. getFileBean turns an entry back into a
 * FileBean, and toString gives a readable dump of every field.
 */
package com.caltemex.dj_ofd_reader.bean;

import com.caltemex.dj_ofd_reader.db.bean.FileBean;
import com.caltemex.dj_ofd_reader.db.bean.FolderBean;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import java.io.Serializable;

public class EFileBean implements Serializable{
    private long id; // 文件id
    private String name;
    private String path;// 地址
    private int length; // 文件长度
    private int  star;
    private int lastReadPosition;
    private int lastOpenTime;
    private int createTime;
    private int status;
    /**
     * 0 for a file and 1 for a folder, as set by the two converting constructors, unless setType
     * changes it.
     */
    private int type;
    /**
     * Location code: 2 for the recent root or files listed under it, 3 for the favourites root or
     * files listed under it, and 1 for anything else.
     */
    private int local;

    /**
     * Leaves every field at its Java default, so type and local are both 0 until they are set.
     */
    public EFileBean(){}
    /**
     * local is not a parameter, so an entry built this way keeps local at 0 until setLocal is
     * called.
     */
    public EFileBean(long id, String name,String path, int length, int star
            , int lastReadPosition, int lastOpenTime, int createTime, int status, int type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.length = length;
        this.star = star;
        this.lastReadPosition = lastReadPosition;
        this.lastOpenTime = lastOpenTime;
        this.createTime = createTime;
        this.status = status;
        this.type = type;
    }
    /**
     * For a folder, the directory path becomes path, and the file-only values (length, star, read
     * position and open time) are filled with -1.
     */
    public EFileBean(FolderBean folderBean){
        this.id = folderBean.getId();
        this.name = folderBean.getName();
        this.path = folderBean.getDirPath();
        this.length = -1;
        this.star = -1;
        this.lastReadPosition = -1;
        this.lastOpenTime = -1;
        this.createTime = folderBean.getCreateTime();
        this.status = folderBean.getStatus();
        this.type = 1;//目录;
        // local comes from the folder's own path compared with the two reserved root names; e.g. a
        // folder whose dirPath is DJ_ROOT_FAVORITES gets 3, and any other path gets 1.
        if ("DJ_ROOT_RECENT".equals(this.path)){
            this.local = 2;//最近文件夹;
        }else if ("DJ_ROOT_FAVORITES".equals(this.path)){
            this.local = 3;// 收藏;
        }else{
            this.local = 1;//普通文件夹;
        }
    }
    /**
     * parent, not the file's own data path, decides local, so the same file gets 2 when listed
     * under DJ_ROOT_RECENT and 1 when listed under an ordinary folder.
     */
    public EFileBean(FileBean fileBean,String parent){
        this.id = fileBean.getId();
        this.name = fileBean.getName();
        this.path = fileBean.getData();
        this.length = fileBean.getLength();
        this.star = fileBean.getStar();
        this.lastReadPosition = fileBean.getLastReadPosition();
        this.lastOpenTime = fileBean.getLastOpenTime();
        this.createTime = fileBean.getCreateTime();
        this.status = fileBean.getStatus();
        this.type = 0;// 文件;
        if ("DJ_ROOT_RECENT".equals(parent)){
            this.setLocal(2);//最近文件夹下的最近文件;
        }else if ("DJ_ROOT_FAVORITES".equals(parent)){
            this.setLocal(3);//收藏文件夹下的收藏文件;
        }else{
            this.setLocal(1);// 普通文件夹下的文件;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getLastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

    public int getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(int lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    /**
     * Copies the nine shared fields into a new FileBean; type and local are not copied, so
     * converting back with the file constructor recomputes local from whatever parent is passed
     * then.
     */
    public FileBean getFileBean(){
        FileBean fileBean = new FileBean();
        fileBean.setId(this.id);
        fileBean.setName(this.name);
        fileBean.setData(this.path);
        fileBean.setLength(this.length);
        fileBean.setStar(this.star);
        fileBean.setLastReadPosition(this.lastReadPosition);
        fileBean.setLastOpenTime(this.lastOpenTime);
        fileBean.setCreateTime(this.createTime);
        fileBean.setStatus(this.status);
        return fileBean;
    }
    @Override
    public String toString() {
        return "id=" + id +
                ";name=" + name +
                ";path=" + path +
                ";length=" + length +
                ";star=" + star +
                ";lastReadPosition=" + lastReadPosition +
                ";lastOpenTime=" + CommonUtil.getFormatTime(lastOpenTime) +
                ";createTime=" + createTime +
                ";status=" + status +
                ";type=" + type +
                ";local=" + local + ";";
    }
}
