/*
 * Runs an API implemented as Java code: the API path is turned into a Command class name, the
 * class is loaded by reflection and the config.json next to it is read. The parsed config and a
 * fresh ValidateUtil are then handed to command.main, which drives the steps. Afterwards the
 * response JSON is built from the config, or without it when there is none. Any failure becomes a
 * "4000" error response.
 */
package com.allenor.fw;

import com.alibaba.fastjson.JSONObject;
import com.allenor.ENV_BUBU;
import com.allenor.api.data.APIData;
import com.allenor.api.data.ReturnData;
import com.allenor.common.util.BubuJsonResultUtil;
import com.allenor.common.util.StrUtil;
import com.allenor.common.util.ValidateUtil;
import com.allenor.fw.cmd.Command;
import com.allenor.fw.cmd.ConfigVarUtil;
import com.allenor.fw.exception.DataAccessException;
import com.allenor.fw.exception.RuleException;
import com.allenor.fw.exception.SysException;
import com.allenor.fw.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 抽象出来的虚拟Service层，集中进行逻辑操作。
 */
public class DoJVMCommand {

    Log log = new Log(DoJVMCommand.class);

    /**
     * 这个是整个逻辑的入口
     *
     * @param apiData    apiData
     * @param returnData returnData
     */
    public DoJVMCommand(APIData apiData, ReturnData returnData) {

        /*根据api，得到command技术类需要的类路径*/
        String commandClassPath = getCommandClassPath(apiData.getApi());
        // Failures in class lookup, config reading and command.main all end in the catch below and
        // become a "4000" error response.
        try {

            /*1.初始化*/
            Command command = getCommand(apiData.getApi(), commandClassPath, apiData.getCallID());
            ValidateUtil validate = new ValidateUtil();
            /*1.1得到config配置文件，转为json*/
            JSONObject commandJsonObject = getConfig(command);
            /*2.初始化全局配置参数*/
            ConfigVarUtil configVarUtil = new ConfigVarUtil(apiData, returnData, commandJsonObject);
            /*3.运行整个流程*/
            command.main(apiData, returnData, command, commandJsonObject, validate);
            /*4.如果没有读取到具体bubu的配置，那么就是纯手工编写的接口json！*/
            if (null == commandJsonObject) {
                // Used for hand-written commands that ship no config.json.
                returnData.setReturnJSONStr(configVarUtil.getReturnJSONWithOutConfig());
            } else {
                /*5.输出json串*/
                returnData.setReturnJSONStr(configVarUtil.getReturnJSON());
            }
        } catch (Exception e) {
            returnData.setCode( "4000");
            String errorMessage = "";
            /*异常处理*/
            if (e instanceof RuleException) {
                errorMessage = StrUtil.strCollToStr(((RuleException) e).getErrColl(), ",");
            } else if (e instanceof DataAccessException) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            } else {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
            /*设置异常交互json*/
            returnData.setMsg(errorMessage);
            returnData.setReturnJSONStr(BubuJsonResultUtil.error(errorMessage));
        }
    }

    /**
     * 通过api，获取内置的命令执行对象的全路径名！
     *
     * @param api api
     * @return 全路径名
     */
    private String getCommandClassPath(String api) {
        // For example, the API "a/b" becomes COMMAND_PACKAGE followed by "a.b.Command"; slashes
        // anywhere in the result are turned into dots.
        String path = ENV_BUBU.COMMAND_PACKAGE + api + ".Command";
        path = StrUtil.replaceAll(path, "/", ".");
        return path;
    }

    /**
     * 读取命令执行对象的config.json并转为json
     *
     * @param command 命令执行对象
     * @return 配置json，没有配置时为null
     */
    private JSONObject getConfig(Command command) {
        String jsonContext = this.readCommandConfigFile(command);
        JSONObject jsonObject = JSONObject.parseObject(jsonContext);
        return jsonObject;
    }

    /**
     * 初始化获取配置文件！
     *
     * @param command 命令执行对象
     * @return 初始化config.json配置文件
     */
    private String readCommandConfigFile(Command command) {
        BufferedReader reader = null;
        String laststr = "";
        try {
            // The resource is resolved relative to the command class's package, so config.json
            // must sit beside that class; if it is missing the method returns "".
            InputStream inputStream = command.getClass().getResourceAsStream("config.json");
            if (null == inputStream) {
                return "";
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                // Lines are joined without newlines, which is enough for JSON text.
                laststr += tempString;
            }
            reader.close();
            return laststr;
        } catch (IOException e) {
            // A read error is handled like a missing file: the empty result makes the caller treat
            // the command as having no config.
            laststr = "";
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return laststr;
    }

    /**
     * 初始化获取command对象的方法
     *
     * @param api              api
     * @param commandClassPath command的类路径
     * @param callID           callID
     * @return 命令执行对象
     * @throws SysException 找不到对象抛异常
     */
    private Command getCommand(String api, String commandClassPath, String callID) throws SysException {
        /*1.初始化一个内部的执行对象*/
        Command cmd = null;
        try {
            // The class needs an accessible no-arg constructor; any reflection failure is only
            // printed and leaves cmd null.
            cmd = (Command) Class.forName(commandClassPath).newInstance();
            log.apiDebug(api, "{} | CALL ID: {} | API新创建了command | {}", api, callID, commandClassPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Turns every reflection failure into one SysException that names both the API and the
        // class path it tried.
        if (cmd == null) {
            log.apiDebug(api, "{} | CALL ID: {}  | API新创建command失败，请检查请求的api是否正确 | {}", api, callID, commandClassPath);
            throw new SysException("API新创建command失败，请检查请求的api是否正确 | " + api + " | " + commandClassPath);
        }
        return cmd;
    }
}
