/*
 * Builds EFileBean lists for an account's folders, its recent list and its favorites by combining
 * the file, folder and folder-file DAOs with direct file system scans. Each account's special
 * folders are found by dir path: DJ_ROOT_FAVORITES and DJ_ROOT_RECENT, both created by
 * UserService.createNewUser. Every list is starred 1 or 0 by comparing absolute paths against the
 * favorites folder. Disk-scanned entries carry local 1 and are not stored here, while favorite and
 * recent entries are separate file rows linked to their folder, so one path can have several rows.
 */
package com.caltemex.dj_ofd_reader.db.service;

import android.content.Context;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.bean.FileBean;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.dao.FileDao;
import com.caltemex.dj_ofd_reader.db.dao.FolderDao;
import com.caltemex.dj_ofd_reader.db.dao.FolderFileDao;
import com.caltemex.dj_ofd_reader.db.dao.UserDao;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;
import com.caltemex.dj_ofd_reader.utils.SnowflakeIdWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileService {
    private Context mContext;
    private FileDao fileDao;
    private UserDao userDao;
    private FolderDao folderDao;
    private FolderFileDao folderFDao;

    public FileService(Context context) {
        mContext = context;
        fileDao = new FileDao(mContext);
        userDao = new UserDao(mContext);
        folderDao = new FolderDao(mContext);
        folderFDao = new FolderFileDao(mContext);
    }

    /**
     * 根据用户查询对应的文件夹
     */
    public List<EFileBean> queryFoldersByAccount(String account){
        // An empty result becomes null, so callers check only for null.
        List<EFileBean> folderList = folderDao.queryByAccount(account);
        if(folderList==null || folderList.size()<=0){
            return null;
        }
        return folderList;
    }

    /**
     * @desc 获取收藏列表
     */
    private List<EFileBean> queryFavoritesList(String account){
        // Precondition: the account already has its DJ_ROOT_FAVORITES folder, because doc_dir is
        // used without a null check.
        EFileBean doc_dir = folderDao.queryByAccountAndDirPath(account, "DJ_ROOT_FAVORITES");
        List<EFileBean> dataList = fileDao.queryFiles(doc_dir.getId());
        if(dataList!=null && dataList.size()>0){
            for (EFileBean f: dataList){
                // Everything in the favorites folder is starred, whatever value the row holds.
                f.setStar(1);
            }
            return dataList;
        }
        return null;
    }

    /**
     * @desc 获取收藏的文件
     */
    public List<String> queryFavorites(String account){
        EFileBean doc_dir = folderDao.queryByAccountAndDirPath(account, "DJ_ROOT_FAVORITES");
        List<EFileBean> dataList = fileDao.queryFiles(doc_dir.getId());
        if(dataList!=null && dataList.size()>0){
            List<String> result = new ArrayList<>();
            for(EFileBean f : dataList){
                // Only paths are kept, because the disk scans match favorites against
                // File.getAbsolutePath.
                result.add(f.getPath());
            }
            return result;
        }
        return null;
    }

    /**
     * 根据文件夹路径查询其中的文件
     */
    public List<EFileBean> queryFiles(String account, String dir_path){
        // The favorites folder is answered directly and is already fully starred, so it skips the
        // matching pass below.
        if("DJ_ROOT_FAVORITES".equals(dir_path)){
            return queryFavoritesList(account);
        }
        EFileBean doc_dir = folderDao.queryByAccountAndDirPath(account, dir_path);
        if(doc_dir==null){
            return null;
        }

        List<EFileBean> dataList = fileDao.queryFiles(doc_dir.getId());
        if(dataList!=null && dataList.size()>0){
            // 收藏栏
            List<EFileBean> favorites = queryFavoritesList(account);
            if(favorites==null){
                return dataList;
            }
            List<String> favoritePaths = new ArrayList<>();
            for(EFileBean f : favorites){
                favoritePaths.add(f.getPath());
            }
            System.out.println("-----------------------1");
            for (EFileBean f: dataList){
                if(favoritePaths.contains(f.getPath())){
                    f.setStar(1);
                }else{
                    f.setStar(0);
                }
                System.out.println(f);
            }
            System.out.println("*************************2");
            return dataList;
        }
        return null;
    }

    /**
     * 根据文件夹ID查询其中的文件
     */
    public List<EFileBean> queryFiles(long dir_id){
        List<EFileBean> dataList = fileDao.queryFiles(dir_id);
        if(dataList!=null && dataList.size()>0){
            // A folder id alone does not give the account, so the owner is looked up through
            // user_folder_table. With no owner, the list is returned unstarred.
            UserBean user = userDao.query(dir_id);
            if(user==null){
                return dataList;
            }
            // 收藏栏
            List<EFileBean> favorites = queryFavoritesList(user.getAccount());
            if(favorites==null || favorites.size()<=0){
                return dataList;
            }
            List<String> favoritePaths = new ArrayList<>();
            for(EFileBean f : favorites){
                favoritePaths.add(f.getPath());
            }
            for (EFileBean f: dataList){
                if(favoritePaths.contains(f.getPath())){
                    f.setStar(1);
                }else{
                    f.setStar(0);
                }
            }
            return dataList;
        }
        return null;
    }

    /**
     * 获取指定文件夹中的文件
     */
    public void getFileList(String path, List<EFileBean> eFileList, String account) {
        // The list is an output parameter. It is cleared first and stays empty when the path is
        // missing, is a file, or cannot be listed.
        if(eFileList.size()>0) eFileList.clear();
        File file = new File(path);
        if(!file.exists() || file.isFile()){
            return;
        }
        File[] files = file.listFiles();
        if(files == null || files.length<=0) return;

        List<String> favorites = queryFavorites(account);
        for(File f : files){
            // Directories are always kept, while plain files must pass CommonUtil.checkFileType by
            // name.
            if(!CommonUtil.checkFileType(f.getName()) && f.isFile()){
                continue;
            }
            EFileBean eFile = new EFileBean();
            eFile.setName(f.getName());
            eFile.setPath(f.getAbsolutePath());
            // Type 0 is a file and 1 is a directory; only files get a size and a time.
            int type = f.isFile() ? 0 : 1;
            eFile.setType(type);
            if(favorites!=null && favorites.size()>0){
                if(favorites.contains(f.getAbsolutePath())){
                    eFile.setStar(1);
                }else{
                    eFile.setStar(0);
                }
            }else{
                eFile.setStar(0);
            }
            if(type==0){
                // The modification time in milliseconds is cut to whole seconds, so 1700000000123
                // becomes 1700000000.
                eFile.setLastOpenTime((int) (f.lastModified()/1000));
                eFile.setLength((int) f.length());
            }
            // Local 1 makes updateFileName skip this entry.
            eFile.setLocal(1);
            eFileList.add(eFile);
        }
    }

    /**
     * @description 修改文件名称 - 检查
     */
    public int updateFileNameCheck(EFileBean file, String new_name){
        // Result codes: 0 means the name is unchanged, -1 that the file is gone, -2 that a file
        // with the new name already exists in the same folder, and 1 that the rename may proceed.
        // Renaming /docs/a.ofd to b.ofd when /docs/b.ofd exists gives -2, but a directory named
        // b.ofd does not block it.
        if(file.getName().equals(new_name)){  // 文件名没有发生变化
            return 0;
        }
        int result = 1;
        File f = new File(file.getPath());
        if(!f.exists()){  // 文件不存在
            result = -1;
        }else{
            String dir = f.getParent();
            File nf = new File(dir, new_name);
            if(nf.exists() && nf.isFile()){    // 重复名称
                result = -2;
            }
        }
        return result;
    }

    /**
     * @description 修改文件名称 或 保存阅读位置
     */
    public void updateFileName(EFileBean file){
        // Only entries backed by a database row are written; disk-scanned entries (local 1) are
        // skipped.
        if(file.getLocal() != 1){
            fileDao.updateFile(file.getFileBean());
        }
    }

    /**
     * 添加收藏
     */
    public void favorite(String account, EFileBean file){
        // The favorite is a new row copied from the entry with a fresh id, so it is separate from
        // any recent-list row for the same path.
        long fid = SnowflakeIdWorker.getInstance().nextId();
        FileBean fb = file.getFileBean();
        fb.setId(fid);
        // 添加对应文件记录
        fileDao.add(fb);
        // 添加收藏记录
        EFileBean doc_dir = folderDao.queryByAccountAndDirPath(account, "DJ_ROOT_FAVORITES");
        long linkId = SnowflakeIdWorker.getInstance().nextId();
        // The link ties the new row to the favorites folder, and unFavorite later finds it again
        // by path.
        folderFDao.add(linkId, doc_dir.getId(), fid);
    }

    /**
     * 取消收藏
     */
    public void unFavorite(String account, EFileBean file){
        EFileBean doc_dir = folderDao.queryByAccountAndDirPath(account, "DJ_ROOT_FAVORITES");
        List<EFileBean> dataList = queryFavoritesList(account);
        if(dataList==null) return;
        EFileBean old_f = null;
        for(EFileBean f : dataList){
            // Only the first favorite with the same path is removed. The path is used because the
            // passed entry may come from disk or from another folder and carry a different id.
            if(file.getPath().equals(f.getPath())){
                old_f = f;
                break;
            }
        }
        if(old_f==null) return;
        // The link is removed before the file row, so no link is left pointing at the deleted row.
        folderFDao.del(doc_dir.getId(), old_f.getId());
        fileDao.del(old_f.getId());
    }

    /**
     * 更新文件到最近阅读列表
     */
    public void updateDB(String account, EFileBean file){
        // 更新最近阅读的文件
        addRecent(account, file);

        // 刷新最近阅读里对应的文件
        if(file.getLocal()==3){
            // When local is 3, the entry's own row also gets the current time in seconds, in
            // addition to the recent-list row handled by addRecent.
            FileBean f = file.getFileBean();
            f.setLastOpenTime((int) (System.currentTimeMillis()/1000));
            fileDao.updateFile(f);
        }
    }

    /**
     * 添加到最近阅读列表
     */
    public void addRecent(String account, EFileBean file){
        // Null here means the recent folder is missing or empty; both cases are treated as not yet
        // recorded.
        List<EFileBean> all_recent = queryFiles(account, "DJ_ROOT_RECENT");
        EFileBean old_f = null;
        if(all_recent!=null){
            for (EFileBean f : all_recent){
                if(f.getPath().equals(file.getPath())){
                    old_f = f;
                    break;
                }
            }
        }

        if(old_f==null){    // 新文件 - 添加文件
            long fid = SnowflakeIdWorker.getInstance().nextId();
            FileBean f = file.getFileBean();
            f.setId(fid);
            // One timestamp in seconds serves as both creation and last-open time, so
            // 1700000000123 ms gives 1700000000 for both.
            int current_time = (int) (System.currentTimeMillis()/1000);
            f.setLastOpenTime(current_time);
            f.setCreateTime(current_time);
            f.setStatus(0);
            fileDao.add(f);
            // 添加关联关系
            EFileBean doc_dir = folderDao.queryByAccountAndDirPath(account, "DJ_ROOT_RECENT");
            long linkId = SnowflakeIdWorker.getInstance().nextId();
            folderFDao.add(linkId, doc_dir.getId(), fid);
        }else{  // 旧文件 - 更新文件
            // The stored recent row is updated, not the passed entry, so only the open time and
            // the read position change.
            FileBean f = old_f.getFileBean();
            f.setLastOpenTime((int) (System.currentTimeMillis()/1000));
            f.setLastReadPosition(file.getLastReadPosition());
            fileDao.updateFile(f);
        }
    }

    /**
     * 删除文件 - 从所有此文件所在文件夹移除
     */
    public void delFile(EFileBean file){
        // Every folder link for this id is removed before the row itself, so the file leaves all
        // folders at once.
        folderFDao.delByFid(file.getId());
        fileDao.del(file.getId());
    }

    /**
     * @description 获取指定文件夹下所有pdf、ofd、aip文件
     */
    public List<EFileBean> getAllFilesList(File dir, List<EFileBean> eFileList, String account) {
        // The favorites are queried again on every recursive call, once for each directory
        // visited.
        List<String> favorites = queryFavorites(account);
        File[] files=dir.listFiles();
        if(files != null){
            for(File f : files){
                if(f.isDirectory()){
                    // Recursion adds to the same list, which is never cleared here, so callers
                    // pass an empty list to get the result of one scan.
                    getAllFilesList(f, eFileList, account);
                }else{
                    // The suffix test is case sensitive: report.PDF is skipped while report.pdf
                    // passes. CommonUtil.checkFileType must then accept the name as well.
                    if(!f.getName().endsWith(".pdf") && !f.getName().endsWith(".ofd") && !f.getName().endsWith(".aip"))
                        continue;
                    if(!CommonUtil.checkFileType(f.getName()) && f.isFile()){
                        continue;
                    }
                    EFileBean eFile = new EFileBean();
                    eFile.setName(f.getName());
                    eFile.setPath(f.getAbsolutePath());
                    // Directories never reach this point, so type is always 0 here.
                    int type = f.isFile() ? 0 : 1;
                    eFile.setType(type);
                    if(favorites!=null && favorites.size()>0){
                        if(favorites.contains(f.getAbsolutePath())){
                            eFile.setStar(1);
                        }else{
                            eFile.setStar(0);
                        }
                    }else{
                        eFile.setStar(0);
                    }
                    if(type==0){
                        eFile.setLastOpenTime((int) (f.lastModified()/1000));
                        eFile.setLength((int) f.length());
                    }
                    eFile.setLocal(1);
                    eFileList.add(eFile);
                }
            }
        }

        // The same list object that was passed in is returned.
        return eFileList;
    }
}
