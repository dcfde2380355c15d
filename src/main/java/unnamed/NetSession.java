package unnamed;

import javax.microedition.io.Connection;

import billing.SmsPayment;

/* Phiên gửi tin nhắn thu phí tới dịch vụ thanh toán SMS, có TimeoutWatchdog canh thời gian chờ. */
public final class NetSession {
	private static final int TIMEOUT = 20000;
	public static boolean connected;
	public static Connection connection;

	// true khi dịch vụ báo đã trả tiền
	public static boolean send(String number, String text) {
		SmsPayment sms = new SmsPayment();
		connection = sms;
		connected = true;
		new TimeoutWatchdog(TIMEOUT).start();
		boolean paid = false;
		try {
			paid = sms.send(number, text);
		} catch (Exception e) {
			System.out.println("send failed: " + e.getMessage());
		}
		connected = false;
		sms.close();
		connection = null;
		return paid;
	}
}
