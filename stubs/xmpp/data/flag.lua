-- Seed data of mod_flag.lua, standing in for the company server's record of whose summary
-- report is handed in: user name -> "yes" / "no" (users not listed count as "yes").
return {
	wangfang = "no";
	zhaolei = "yes";
	lisi = "yes";
}
