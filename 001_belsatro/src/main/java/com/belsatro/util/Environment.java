package com.belsatro.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Utility class for the operating systems environment
 * 
 */
public class Environment
{
    /**
     * Make sure that an instance can never be created 
     */
    private Environment()
    {
    }

    /**
     * <p>
     * Returns the environment variables by running the system's command
     * for listing them.
     * </p>
     * 
     * <p>
     * Works only on Windows, Linux, Unix and AIX
     * </p>
     * 
     * @return list of environment variables, maybe empty, never null
     * @throws Exception on any problem
     */
    public static Properties getEnvironmentVariables() throws Exception 
    {
        // Detection is by substring of os.name; any unmatched name leaves cmdLine null and ends in
        // the IllegalStateException below.
        final String osName = System.getProperty("os.name").toLowerCase();
        String cmdLine = null;
        // windows
        if (osName.indexOf("windows 9") > -1) 
        {
            // windows 98/ME
            cmdLine = "command.com /c set";
        } 
        else 
        {
            // windows NT/2000/XP
            if ((osName.indexOf("nt") > -1) || 
                (osName.indexOf("windows 2") > -1) ||
                (osName.indexOf("windows xp") > -1)) 
            {
                // "windows 2" catches 2000 and 2003; later Windows names such as Vista or 7 match
                // none of these tests.
                cmdLine = "cmd.exe /c set";
            } 
            else 
            {
                // unix-like
                if ((osName.indexOf("linux") > -1) || 
                    (osName.indexOf("unix") > -1) || 
                    (osName.indexOf("aix") > -1))
                {
                    cmdLine = "env";
                }
            }
        }
        
        Properties result = new Properties();
        if (cmdLine != null) 
        {
            // run the command to list the environment
            Process aProcess = Runtime.getRuntime().exec(cmdLine);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                aProcess.getInputStream()));
            String line;
            // Reading stops at end of its output; then, or on an error, the reader is closed and
            // the process destroyed.
            try
            {
                while ((line = br.readLine()) != null) 
                {
                    // Split at the first '=' only, so values may themselves contain '='; lines
                    // without '=', such as continuations of multi-line values, are dropped, and a
                    // repeated key keeps its last value.
                    final int index = line.indexOf('=');
                    if(index > -1)
                    {
                        String key = line.substring(0, index);
                        String value = line.substring(index + 1);
                        result.setProperty(key, value);
                    }
                }
            }
            finally
            {
                br.close();
                aProcess.destroy();
            }
        } 
        else 
        {
            throw new IllegalStateException(
                "EnvironmentVariables#getEnvironmentVariables: OS " + osName + " is not supported.");
        }
        return result;
    }

}
