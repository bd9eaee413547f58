package com.ti.msp430.USS.DesignCenter;

/**
 * One entry of board_config.xml: a board, the device on it and its
 * application mode ("water" or "gas").
 */
public class BoardMeta
{
    private String boardName = "";
    private String deviceName = "";
    private String mode = "";

    public BoardMeta()
    {
    }

    public String getBoardName()
    {
        return boardName;
    }

    public void setBoardName(String boardName)
    {
        this.boardName = (boardName == null) ? "" : boardName;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = (deviceName == null) ? "" : deviceName;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = (mode == null) ? "" : mode;
    }
}
