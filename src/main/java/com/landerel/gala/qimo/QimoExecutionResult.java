package com.landerel.gala.qimo;

/**
 * The answer to a phone's command: whether it was done, and why not.
 */
public class QimoExecutionResult {
    public boolean result;
    public String msg;
    public String errcode;
}
