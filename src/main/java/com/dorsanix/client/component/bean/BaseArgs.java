package com.dorsanix.client.component.bean;

/**
 * H5调用app的指令 {command, sn, args}
 * Parsed by Gson (raw, args then a map) and by fastjson with a TypeReference naming the args type.
 */
public class BaseArgs<T> {
    private String command;
    private String sn;
    public T args;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public T getArgs() {
        return args;
    }
}
