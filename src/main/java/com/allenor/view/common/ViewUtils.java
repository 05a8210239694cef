/*
 * Static file helpers for page generation: they load a FreeMarker template, write or append text
 * files, and pack a directory tree into a zip archive. loadTemplateContent treats every segment of
 * the template name before the last "/" as a subdirectory of the loading directory, and hands only
 * the final segment to FreeMarker. createFile and createViewZipFile both create missing target
 * directories before opening their output stream. writeZip recurses through directories and builds
 * entry names with "/" so that the packed directory's own name becomes the first segment of each
 * entry.
 */
package com.allenor.view.common;

import com.allenor.common.util.PathUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ViewUtils {

    /**
     * 加载模板文件
     * @return 模板内容
     */
    public static Template loadTemplateContent(String path, String fileName){
        String finalPath = path;
        /**
         * 处理子目录
         */
        String[] fileNames = fileName.split("/");
        // Stops one short of the last segment, which is the template file itself; e.g. path "/tpl"
        // and fileName "h5/list.ftl" join "h5" onto "/tpl" with PathUtil.add and load "list.ftl"
        // from there.
        for( int i = 0; i < fileNames.length - 1; i++){
            finalPath = PathUtil.add(finalPath, fileNames[i]);
        }
        File templateDir = new File(finalPath);
        // A fresh Configuration is built on every call, so calls share no template cache.
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);
        try {
            configuration.setDirectoryForTemplateLoading(templateDir);
            Template template = configuration.getTemplate(fileNames[fileNames.length-1],"utf-8");
            return template;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when loading throws IOException, such as a missing directory or template;
        // the error is printed and the caller gets null.
        return null;
    }


    /**
     * 创建文件
     * @param path 路径
     * @param name 文件名
     * @param content 内容
     * @return 是否创建成功
     */
    public static boolean createFile(String path, String name, String content) throws IOException {

        File file = new File(path);
        // mkdirs also creates missing parent directories; an existing directory is left as it is.
        if(!file.exists()) {
            file.mkdirs(); // 创建目录
        }
        // Diagnostic output only; it does not affect the result.
        System.out.println(file.isDirectory());
        file = new File(PathUtil.add(path, name));// 创建文件
        // FileOutputStream without the append flag truncates an existing file, and this writer
        // uses the platform default charset.
        OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(file));
        try {
            ow.write(content,0,content.length());
            ow.flush();
        } finally {
            ow.close();
        }
        return true;
    }

    /**
     * 向配置文件中添加配置信息
     * @param fileName 配置文件名
     * @param content 配置信息内容
     * @throws IOException 抛出异常，不捕获
     */
    public static void appendStrToConfigFile(String fileName, String content) throws IOException {
        String blankLine = "\n";
        File file = new File(fileName);

        OutputStreamWriter ow = null;
        try {
            // Opens in append mode, so earlier content is kept and a missing file is created; the
            // parent directory is not created here.
            ow = new OutputStreamWriter(new FileOutputStream(file, true));

            // Three newlines separate the new block from whatever the file already holds.
            ow.write(blankLine);
            ow.write(blankLine);
            ow.write(blankLine);

            ow.write(content);
            ow.flush();
            ow.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Logs and then rethrows, so the caller still sees the failure.
            throw e;
        } finally {
            if(null != ow) {
                ow.close();
            }
        }

    }

    /**
     * 为页面文件生成zip文件
     * @param dirPath 要打包的目录
     * @param filePath zip文件所在目录
     * @param fileName zip文件名
     * @return 是否生成成功
     */
    public static boolean createViewZipFile(String dirPath, String filePath, String fileName){
        ZipOutputStream zipOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(filePath);
            if(!file.exists()) {
                file.mkdirs(); // 创建目录
            }
            fileOutputStream = new FileOutputStream(PathUtil.add(filePath, fileName));
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            // Starting with an empty parent path makes the root directory's name the first path
            // segment, e.g. packing ".../member/" gives entries like "member/x.html".
            writeZip(new File(dirPath), "", zipOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException while creating directories, opening the file or writing entries
            // makes the result false.
            return false;
        }finally{
            try {
                if(zipOutputStream != null) {
                    // Closing the zip stream writes the archive's central directory and closes the
                    // underlying file stream.
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public static void main(String[] args) {
        createViewZipFile("/Volumes/work/git/bulas/out/app/h5/views/member/", "/Volumes/work/git/bulas/out/download/views/", "member.zip");
    }

    private static void writeZip(File file, String parentPath, ZipOutputStream zos) throws IOException {
        // A path that does not exist adds nothing to the archive and raises no error.
        if(file.exists()){
            if(file.isDirectory()){//处理文件夹
                // Directories get no entry of their own, so an empty directory does not appear in
                // the archive.
                parentPath+=file.getName()+"/"; // zip中的目录分隔符固定为/
                File [] files=file.listFiles();
                for(File f:files){
                    writeZip(f, parentPath, zos);
                }
            }else{
                FileInputStream fis=null;
                try {
                    fis=new FileInputStream(file);
                    ZipEntry ze = new ZipEntry(parentPath+file.getName());
                    zos.putNextEntry(ze);
                    // Copies the file in 1024-byte chunks; read returns -1 at end of file.
                    byte [] content=new byte[1024];
                    int len;
                    while((len=fis.read(content))!=-1){
                        zos.write(content,0,len);
                        zos.flush();
                    }

                }finally{
                    // Errors while closing the input file are only printed and do not stop the
                    // archive.
                    try {
                        if(fis!=null){
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
