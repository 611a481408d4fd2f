package net.zalvovan.m.billing.raven.network.request;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A JSON request to the game server: content is the body, resCode and response the parsed answer.
 */
public abstract class GameServerRequest {
    protected String url;
    protected String content;
    protected int resCode = -1;
    protected String response;

    protected abstract boolean parseResult(String result);

    public abstract boolean send(ThreadPoolExecutor threadPool);

    protected abstract void requestFinished();
}
