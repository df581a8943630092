package alnetor.example.mozu.config;

public class ExtraOptions {

    public static void provide() {
    }
}
