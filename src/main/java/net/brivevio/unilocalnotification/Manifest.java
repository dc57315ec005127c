/*
 * Holds one permission name as a compile-time string constant.
 */
package net.brivevio.unilocalnotification;

public final class Manifest
{
	public static final class permission
	{
		public final static String C2D_MESSAGE = "jp.co.asobism.gunbit.permission.C2D_MESSAGE";
	}
}
