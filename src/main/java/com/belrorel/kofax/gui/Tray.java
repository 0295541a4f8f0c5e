/*
 * Shows a tray icon whose menu starts, stops or configures the service found at the path given as
 * first argument, defaulting to the working directory. Start and stop go through Daemon, settings
 * runs the config script, and exit ends only this tray process. A background thread checks the
 * configured pid file every four seconds and swaps the icon between the colored and gray image, so
 * the icon reflects a state change within about four seconds.
 */
package com.belrorel.kofax.gui;

import com.belrorel.kofax.Kofax;
import com.belrorel.util.config.ContextProperties;
import com.belrorel.util.exec.Exec;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class Tray {

	public static void main(String[] args) throws IOException, InterruptedException {
		final String servicePath = ((args.length > 0) ? args[0] : System.getProperty("user.dir"));

		// Colored image marks a running service, gray a stopped one; both come from the classpath.
		Image imageStart = ImageIO.read(ClassLoader.getSystemResource("images/app16.png"));
		Image imageStop = ImageIO.read(ClassLoader.getSystemResource("images/app16gray.png"));

		// Throws UnsupportedOperationException where the platform has no system tray, which ends
		// main before any menu is built.
		SystemTray tray = SystemTray.getSystemTray();

		PopupMenu popup = new PopupMenu();

		MenuItem startItem = new MenuItem(I18N.message("start"));
		startItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Daemon(servicePath).start();
			}
		});
		popup.add(startItem);

		MenuItem stopItem = new MenuItem(I18N.message("stop"));
		stopItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Daemon(servicePath).stop();
			}
		});
		popup.add(stopItem);

		MenuItem settingsItem = new MenuItem(I18N.message("settings"));
		settingsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = servicePath;
				if (isWindows()) {
					command += "\\bin\\config.bat";
				} else {
					command += "/bin/config.sh";
				}

				List<String> commandLine = new ArrayList<>();
				commandLine.add(command);
				// The service path is passed both as working directory and as the script's first
				// argument.
				commandLine.add(servicePath);
				commandLine.add("skipconnection");
				try {
					// Runs the config script from the service directory, with the service path and
					// skipconnection as arguments, waiting at most 30 seconds for it.
					new Exec().exec(commandLine, null, new File(servicePath), 30);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		popup.add(settingsItem);

		MenuItem exitItem = new MenuItem(I18N.message("exit"));
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only this tray JVM exits; the service runs in the separate process launched by
				// the scripts.
				System.exit(0);
			}
		});
		popup.add(exitItem);

		final TrayIcon trayIcon = new TrayIcon(imageStart, "BelroRel Kofax", popup);
		try {
			// On failure the error is printed, but the status thread below still starts.
			tray.add(trayIcon);
		} catch (AWTException e) {
			System.err.println(e);
		}

		// A non-daemon thread, so it keeps the tray process alive after main returns.
		Thread statusChecker = new Thread() {
			public void run() {
				ContextProperties config = Kofax.getConfig();
				File pidFile = new File(config.getProperty("pid.file"));

				while (true) {
					try {
						// Sleeping before the first check means the icon shows the colored image
						// for the first four seconds whatever the actual state.
						Thread.sleep(4000);
					} catch (InterruptedException e1) {
					}

					if (pidFile.exists())
						trayIcon.setImage(imageStart);
					else
						trayIcon.setImage(imageStop);
				}
			}
		};
		statusChecker.start();
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
	}
}
