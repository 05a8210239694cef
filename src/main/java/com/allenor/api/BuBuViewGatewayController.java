/*
 * Serves view files such as HTML, JS and CSS over GET and POST through a single handler. The
 * servlet path selects the client directory, and the path info names the file inside it. Content
 * is first read from disk under the project root; only when that yields nothing is it fetched
 * through the getFile API. If both lookups produce nothing the response is a 404, otherwise the
 * text is written with a suffix-based content type and UTF-8.
 */
package com.allenor.api;

import com.alibaba.fastjson.JSONObject;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.PathUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.fw.exception.RuleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BuBuViewGatewayController extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        // GET and POST are handled identically, so a view can be fetched with either method.
        doProcess(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
        doProcess(req, resp);
    }

    private void doProcess(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        //请求目的客户端路径
        String clientType = getClientType(request);
        //请求文件 /viewcenter/add/index.html
        String filePath = request.getPathInfo();
        //获取文件内容
        String content = getContentByFile(clientType, filePath);
        // Null means neither the disk nor the API lookup produced content; an empty string still
        // counts as found and is served as an empty body.
        if (null == content) {
            response.sendError(404);
            return;
        }
        // The charset must be set before getWriter is called, or the servlet container ignores the
        // encoding.
        setResponseHeader(request, response);
        PrintWriter write = response.getWriter();
        write.print(content);
        write.flush();
        write.close();
    }

    /**
     * 获取客户端类型
     *
     * @param request
     * @return
     */
    private String getClientType(HttpServletRequest request) {
        String result = request.getServletPath();
        return result;
    }

    /**
     * 获取Content-Type
     *
     * @param requestPath
     * @return
     */
    private String getContentType(String requestPath) {

        String contentType = "";
        // Suffixes are matched without a dot, so 'page.xhtml' also becomes text/html; any unlisted
        // suffix leaves the content type empty.
        if (requestPath.endsWith("html") || requestPath.endsWith("htm")) {
            contentType = "text/html";
        } else if (requestPath.endsWith("js")) {
            contentType = "text/javascript";
        } else if (requestPath.endsWith("css")) {
            //media-type "text/css"
            contentType = "text/css";
        }
        return contentType;
    }


    /**
     * 配置响应头
     *
     * @param request
     * @param response
     */
    private void setResponseHeader(HttpServletRequest request, HttpServletResponse response) {
        String path = request.getPathInfo();
        String contentType = getContentType(path);
        response.setContentType(contentType);
        response.setCharacterEncoding("utf-8");
    }

    /**
     * 根据文件路径获取文件的内容
     *
     * @param clientPath 客户端路径（当前默认一个路径对应一个项目）
     * @param file       请求的文件 /viewcenter/add/index.html
     * @return
     */
    private String getContentByFile(String clientPath, String file) {
        // Disk wins: the database is only queried when the file read returns null.
        String result = loadContentByFile(clientPath, file);
        //文件系统中不存在获取不到内容 取数据库里查询
        if (null == result) {
            result = loadContentByDB(clientPath, file);
        }
        return result;
    }

    /**
     * 根据文件路径获取内容
     *
     * @param path     获取项目的路径
     * @param fileName 请求文件名
     * @return
     */
    private String loadContentByFile(String path, String fileName) {

        String rootPath = PathUtil.getProjectRootDir();
        String fullFileName = PathUtil.add(path, fileName);
        File file = new File(PathUtil.add(rootPath, fullFileName));
        // A failed containment check is treated the same as a missing file, so the request falls
        // through to the database lookup.
        if (file.exists() && isInsideDir(new File(rootPath), file)) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
                StringBuffer sb = new StringBuffer();
                char[] chunks = new char[1024];
                int length = -1;
                // read returns -1 at end of stream, which ends the loop; each pass appends only
                // the characters actually read.
                while ((length = reader.read(chunks, 0, 1014)) > -1) {
                    sb.append(chunks, 0, length);
                }
                String result = sb.toString();
                return result;
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return null;
        }
    }

    private boolean isInsideDir(File baseDir, File file) {
        // Both paths are made absolute and normalized first, so root '/app' and target
        // '/app/m/../../etc/x' compares as '/etc/x' and is rejected; startsWith matches whole name
        // elements, so '/app2/x' is not inside '/app'.
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return target.startsWith(base);
    }

    /**
     * 根据文件路径获取文件的内容
     *
     * @param clientPath 客户端路径（当前默认一个路径对应一个项目）
     * @param file       请求的文件 /viewcenter/add/index.html
     * @return
     */
    private String loadContentByDB(String clientPath, String file) {
        // Without a client path or a file name no query can be built, so the lookup is skipped.
        if (StrUtil.isNull(clientPath) || StrUtil.isNull(file)) {
            return null;
        }
        // Example: '/viewcenter/add/index.html' splits into '', 'viewcenter', 'add', 'index.html',
        // giving fileName 'index.html' and filePath '/viewcenter/add'; empty segments from leading
        // or doubled slashes are dropped.
        String[] pathAndFile = file.split("/");
        String fileName = pathAndFile[pathAndFile.length - 1];

        String filePath = "";
        for (int i = 0; i < pathAndFile.length - 1; i++) {

            if (StrUtil.isNotNull(pathAndFile[i])) {
                filePath = filePath + "/" + pathAndFile[i];
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("view_file.CLIENT_PATH", clientPath);
        params.put("view_file.FILE_NAME", fileName);
        params.put("view_file.PATH", filePath);

        try {
            ReturnData returnData = new API().call("/view/file/getFile", params);

            List<JSONObject> fileList = returnData.getData();

            //从数据库里取数据
            if (fileList.isEmpty()) {
                return null;
            } else {
                // Only the first returned row is used. A row without the CONTENT key yields null
                // and so a 404, while a present but null content becomes an empty page.
                JSONObject fileJson = fileList.get(0);
                if (fileJson.containsKey("VIEW_FILE.CONTENT")) {

                    String content = fileJson.getString("VIEW_FILE.CONTENT");
                    if (content == null) {
                        content = "";
                    }
                    return content;
                } else {
                    return null;
                }

            }
        } catch (RuleException e) {
            // A RuleException from the call is logged and treated as not found.
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {

        // Manually runs the database lookup with a sample client path and file, then prints the
        // content or null.
        BuBuViewGatewayController buBuViewGatewayController = new BuBuViewGatewayController();
        String clientPath = "manage/view";
        String fileName = "/viewcenter/add/index.html";
        String content = buBuViewGatewayController.loadContentByDB(clientPath, fileName);
        System.out.println(content);
    }
}
