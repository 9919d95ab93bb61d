/*
 * Appends timestamped lines to text files under LogPath named device-id_date_log_N.txt. It finds
 * the highest existing index N for the day and appends to that file, moving on to a new index once
 * the file reaches about 1.9 MB. IOException is caught and printed, so a failed write does not
 * reach the caller.
 */
package com.telnovan.goodspda.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class HankookLog {
    public static String t_mac = "ERROR";

    /**
     * Normalizes the MAC, e.g. "aa:bb:cc" becomes "AABBCC". A null argument throws
     * NullPointerException.
     */
    public static void settmac(String mac) {
        t_mac = mac.toUpperCase().replace(":", "");
    }

    /***
     * 将信息输出到日志文件
     *
     * @param LogTag
     *            - 日志标签
     * @param logmsg
     *            - 信息
     */
    public static void info(String LogTag, String logmsg) {
        try {
            File folder = new File(Constants.LogPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // 按照设备ID，日期
            String mac = t_mac;
            // When Constants.MAC is non-null, its normalized form takes precedence over t_mac.
            if (Constants.MAC != null)
                mac = Constants.MAC.toUpperCase().replace(":", "");

            String fileName = Constants.LogPath + mac + "_" + Tools.getCurrentDate() + "_log";

            // 查找第一个不存在的文件序号
            Integer cuFlag = 0;
            String suff = ".txt";
            String fullFileName = fileName + "_" + cuFlag + suff;// 第一次文件

            File file = new File(fullFileName);
            while (file.exists()) {
                cuFlag++;
                fullFileName = fileName + "_" + cuFlag + suff;
                file = new File(fullFileName);
            }
            if (cuFlag == 0) {// 0表示文件不存在要新建
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {// 非0表示文件 存在，判断文件大小尺寸
                // With cuFlag 2, this checks _1. If _1 holds 2,000,000 bytes, that is 2,000,000 /
                // 1,048,576 ≈ 1.907 MB, which is at least 1.9, so _2 is created and written.
                // Otherwise the line goes to _1.
                String fullFileName1 = fileName + "_" + (cuFlag - 1) + suff;// 最后一个已存在的文件

                file = new File(fullFileName1);
                Float fileSizeMbs = file.length() / (float) (1024 * 1024);
                if (fileSizeMbs >= 1.9) {
                    fullFileName1 = fileName + "_" + cuFlag + suff;
                    file = new File(fullFileName1);
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Opening with append true keeps earlier lines in the file.
            FileWriter fw = new FileWriter(file, true);
            PrintWriter pw = new PrintWriter(fw);

            // Each line is written as time, tag and message. It ends with \r followed by println's
            // line separator.
            pw.println(Tools.getFormatTime("yyyy/MM/dd HH:mm:ss") + " " + LogTag + " " + logmsg + "\r");
            pw.flush();
            fw.flush();
            pw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
