package billing;

import java.io.IOException;

import javax.microedition.io.Connection;

/* Thay thế cho dịch vụ thanh toán qua tin nhắn SMS của điện thoại (dịch vụ của máy, không thuộc trò chơi).
   Trên điện thoại thật, tin nhắn thu phí được gửi đi và nhà mạng báo đã trả tiền hay chưa.
   Bản thay thế này không gửi gì và luôn trả lời "chưa trả tiền"; chỉ lời gọi answerPaid(true)
   của chính một bài kiểm thử mới cho nó trả lời "đã trả tiền". Trò chơi không bao giờ gọi answerPaid.
   (Stand-in for the phone's SMS payment service: answers unpaid; only a test's own call answers paid.) */
public final class SmsPayment implements Connection {
	private static boolean paid;
	private boolean closed;

	// chỉ bài kiểm thử gọi
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	// gửi tin nhắn thu phí text tới số number; trả về câu trả lời của dịch vụ: đã trả tiền hay chưa
	public boolean send(String number, String text) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		return paid;
	}

	public void close() {
		closed = true;
	}
}
