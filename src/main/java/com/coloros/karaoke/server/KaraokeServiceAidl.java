package com.coloros.karaoke.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KaraokeServiceAidl extends IInterface {

    void setKaraokeEnabled(boolean isKaraokeEnabled);

    void setExternalApp(String extApp);

    void setAudioParams(int sr, int ch, int frame, String fmt);

    void setAppWhitelisted(String pkg, boolean isWhitelisted);

    int getVersion();

    void setLoopbackEnabled(boolean enabled);

    void setScoreMode(int mode);

    void setPlaybackMode(int mode);

    void setEffectType(int effectType);

    void setReverbLevel(int level);

    void setEchoEnabled(boolean enabled);

    abstract class KaraokeServiceStub extends Binder implements KaraokeServiceAidl {
        public KaraokeServiceStub() {
            attachInterface(this, "com.coloros.karaoke.server.IKaraokeServiceAidlInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // 按事务码分发到对应的接口方法
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface("com.coloros.karaoke.server.IKaraokeServiceAidlInterface");

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.coloros.karaoke.server.IKaraokeServiceAidlInterface");
                    return true;
                case 1:
                    this.setKaraokeEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 2:
                    this.setExternalApp(data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    this.setAudioParams(
                            data.readInt(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    this.setAppWhitelisted(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    {
                        int res = this.getVersion();
                        reply.writeNoException();
                        reply.writeInt(res);

                        return true;
                    }
                case 6:
                    this.setLoopbackEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 7:
                    this.setScoreMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    this.setPlaybackMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case 9:
                    this.setEffectType(data.readInt());
                    reply.writeNoException();
                    return true;
                case 10:
                    this.setReverbLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                case 11:
                    this.setEchoEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
