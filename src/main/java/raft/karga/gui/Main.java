/*
 * Entry point of the client. It prints usage on -h, may start a server in the same process, reads
 * the auto-login and region options, and then builds a KargaClient. When a user or guest name was
 * given, it waits, logs in through the desktop's connector, waits again and may enter a region.
 * The login and region options are read here, before KargaClient rejects arguments that nothing
 * queried.
 */
package raft.karga.gui;

import com.threed.jpct.Logger;

import java.io.PrintStream;
import java.util.NoSuchElementException;

import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Login;
import raft.karga.server.Karga;
import raft.karga.world.KConfig;

public class Main {
	/**
	 * Prints the accepted options; an asterisk marks the choice assumed when that option is left
	 * out.
	 */
	public static void displayUsage(PrintStream ps) {
		ps.println("usage: karga client [options]");
		ps.println("    -h, -help                                       : show this help");
		ps.println("    -host <host name or ip, localhost>              : connect to server");
		ps.println("    -downloadBase <base url>                        : download base to download nodes");
		ps.println("    -logLevel <SEVERE, WARNING*, INFO, FINE, ALL>   : set log level");
		ps.println("    -debug                                          : start on in debug mode");
		ps.println("    -sendMovementPeriod <period>                    : set period in seconds");
		ps.println("    -server [base dir, ./*]                         : also start server");
		ps.println("    -language <en*, tr>                             : set language");
		ps.println("    -frames                                         : load animations from frames");
		ps.println("    -noAway                                         : dont send away message");
		ps.println("    -collisionObjects                               : show collision objects");
		ps.println("    -showUserBB                                     : show user bounding boxes");
		ps.println("    -showBB                                         : show map bounding boxes");
		ps.println("    -useKargaMipMapper                              : use karga mipmapper (otherwise, use jpct's)");
		ps.println("    -noMipMap\t\t\t\t\t\t\t\t\t\t: disable mipmapping");
		ps.println("    -colorMipMap                                    : use color mip map");
		ps.println("    -user <user name> <password>                    : automatic login as user");
		ps.println("    -guest <user name> <male|female>                : automatic login as guest");
		ps.println("    -region <name>                                  : enter region");
		ps.println("    -mute                                           : mute");
		ps.println("    -noAmbient                                      : mute ambient sound");
		ps.println("    -screensize <640x480, 800x600, 1024x640*>       : initial screen size");
		ps.println("    -fullscreen                                     : run in fullscreen");
		ps.println("    -dontLoadSettings                               : don not try to load settings");
		ps.println("    -useGifTextures                                 : use gif textures for avatars");
		ps.println("    -singleThread                                   : use single thread regardless of cpu cores");
		ps.println("    -noPause                                        : do not pause game when lost focus");
		ps.println("    -noPack                                         : do not show desktop");
		ps.println("    -jpctMtDebug                                    : debug multi threading with jpct");
		ps.println("    -jpctLoadBalancingStrategy <0|1*>               : set jpct loadBalancingStrategy ");
	}

	@SuppressWarnings({"ProhibitedExceptionThrown"})
	public static void main(String[] argv) throws Exception {

		// jpct's error behaviour and log level depend on KConfig.HOME.
		Logger.setOnError(KConfig.HOME ? 2 : 0);
		Logger.setLogLevel(KConfig.HOME ? 2 : 1);

		// This later call leaves jpct's log level at 1, whatever the line above chose.
		Logger.setLogLevel(1);
		final Util.ComLineArgs args = new Util.ComLineArgs(argv);

		// Help returns before anything else is read, so neither a server nor a window starts.
		if (args.containsArg("-h") || args.containsArg("-help")) {
			displayUsage(System.out);
			return;
		}

		// The base directory is optional: when no value follows, getArg throws
		// NoSuchElementException and "." is kept.
		if (args.containsArg("-server")) {
			String dir = ".";
			try {
				dir = args.getArg("-server");
			} catch (NoSuchElementException ignore) {
			}
			Karga karga = new Karga(dir);
			karga.connector.start();
		}

		String user = null, password = null;
		boolean guest = false;
		User.Sex sex = null;
		// -user takes a name and a password and is preferred when -guest is also given.
		if (args.containsArg("-user")) {
			user = args.getArg("-user", 0);
			password = args.getArg("-user", 1);
		} else if (args.containsArg("-guest")) {
			guest = true;
			user = args.getArg("-guest", 0);
			final String sexStr = args.getArg("-guest", 1);
			// Matched ignoring case; any other word aborts before the client is built.
			if (sexStr.equalsIgnoreCase("male"))
				sex = User.Sex.MALE;
			else if (sexStr.equalsIgnoreCase("female"))
				sex = User.Sex.FEMALE;
			else
				throw new IllegalArgumentException("unknown sex: " + sexStr);
		}

		String region = null;
		if (args.containsArg("-region"))
			region = args.getArg("-region");

		final KargaClient client = new KargaClient(args);

		// Runs only when -user or -guest supplied a name; three-second pauses come before the
		// login and before the region step.
		if (user != null) {
			Thread.sleep(3000);

			// login
			Login login = null;
			if (guest)
				login = client.getDesktop().getConnector().guestLogin(user, sex);
			else
				login = client.getDesktop().getConnector().userLogin(user, password);


			// The region is entered only when one was given and the visibleSize() of login.root is
			// not 1.
			Thread.sleep(3000);

			// enter region
			if (login.root.visibleSize() != 1 && region != null)
				client.getDesktop().getConnector().getSession().enterRegion(region);
		}
	}
}
